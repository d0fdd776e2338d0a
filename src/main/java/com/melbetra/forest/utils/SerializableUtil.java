/*
 * Turns a Serializable object or list into Base64 text through Java serialization and back again,
 * so it can be stored as a string. list2String pairs with string2List and obj2Str with str2Obj.
 * Empty text reads back as an empty list or as null, and a class that cannot be found on reading
 * is printed and gives null.
 */
package com.melbetra.forest.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SerializableUtil {
    /**
     * The list and every element must be Serializable, or writeObject throws; Base64.DEFAULT wraps
     * the output into lines, which decoding accepts.
     */
    @SuppressLint("AvoidInstantiatingObjects")
    static <E> String list2String(List<E> list) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(list);
        String base64List = new String(Base64.encode(out.toByteArray(), android.util.Base64.DEFAULT));
        oos.close();
        return base64List;
    }

    /**
     * Empty text gives a new empty list rather than null, but a missing class during reading still
     * returns null; the cast to List is unchecked.
     */
    @SuppressLint("AvoidInstantiatingObjects")
    static <E> List<E> string2List(String list) throws IOException {
        if (StringUtil.isEmpty(list)) {
            return new ArrayList<>();
        }
        byte[] base64List = Base64.decode(list.getBytes(), android.util.Base64.DEFAULT);
        final ByteArrayInputStream in = new ByteArrayInputStream(base64List);
        List<E> listTemp = null;
        ObjectInputStream ois = new ObjectInputStream(in);
        try {
            listTemp = (List<E>) ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return listTemp;
    }

    // 序列化对象
    public static String obj2Str(Object obj) throws IOException {
        // Null is stored as an empty string, which str2Obj reads back as null.
        if (obj == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.flush();
        oos.writeObject(obj);
        String str = new String(Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
        oos.close();
        return str;
    }

    /**
     * A missing class gives null, the same result as empty text, so callers cannot tell the two
     * apart; the stream is closed by the try-with-resources.
     */
    public static Object str2Obj(String str) throws StreamCorruptedException, IOException {
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        byte[] bytes = Base64.decode(str.getBytes(), android.util.Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try (ObjectInputStream ois = new ObjectInputStream(bais)) {
            return ois.readObject();
        } catch (ClassNotFoundException cne) {
            cne.printStackTrace();
        }
        return null;
    }
}
