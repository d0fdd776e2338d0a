/*
 * Orders Node objects by name for display lists. Names that start with a non-Chinese character
 * come before those that start with a Chinese one. Within each group, names are lowercased, and
 * Chinese-led names are turned into toneless pinyin. They are then compared character by character
 * on their char values, with the shorter name first on a tie. A null name compares equal to
 * anything.
 */
package com.melbetra.forest.tab.utils;

import com.melbetra.forest.base.entity.Node;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class NameComparator implements Comparator<Node> {
    @Override
    public int compare(Node o1, Node o2) {
        // If either name is null, the pair counts as equal and keeps no defined order against the
        // other.
        if (o1.getName() == null || o2.getName() == null) {
            return 0;
        }
        // An empty name has no first character; it sorts first, as the shortest non-Chinese name.
        if (o1.getName().isEmpty() || o2.getName().isEmpty()) {
            return o1.getName().length() - o2.getName().length();
        }
        // Names starting with a Chinese character sort after all others
        if (isChinese(o1.getName().charAt(0)) && !isChinese(o2.getName().charAt(0))) {
            return 1;
        } else if (!isChinese(o1.getName().charAt(0)) && isChinese(o2.getName().charAt(0))) {
            return -1;
        }
        String s1 = o1.getName().toLowerCase();
        String s2 = o2.getName().toLowerCase();
        // Only the first character decides conversion. A Chinese name's later ASCII characters
        // pass through getPinYin unchanged.
        if (isChinese(s1.charAt(0))) {
            s1 = getPinYin(s1);
        }
        if (isChinese(s2.charAt(0))) {
            s2 = getPinYin(s2);
        }
        // For example, "Ab" and "ac" become "ab" and "ac", and 'b' < 'c' gives -1.
        return arrangeStringsAccordingToAscii(s1, s2);
    }

    private static int arrangeStringsAccordingToAscii(String s1, String s2) {
        char[] chars1 = s1.toCharArray();
        char[] chars2 = s2.toCharArray();
        int minLength = Math.min(chars1.length, chars2.length);
        for (int i = 0; i < minLength; i++) {
            if (chars1[i] > chars2[i]) {
                return 1;
            } else if (chars1[i] < chars2[i]) {
                return -1;
            }
        }
        // When one name is a prefix of the other, the shorter sorts first: "ab" vs "abc" gives 2 -
        // 3 = -1.
        return chars1.length - chars2.length;
    }

    public static Boolean isChinese(char a) {
        // 19968 to 40869 is U+4E00 to U+9FA5, the CJK Unified Ideographs that pinyin conversion reads.
        return a >= 19968 && a <= 40869;
    }

    public static String getPinYin(String src) {
        StringBuilder sb = new StringBuilder();
        char[] r = src.toCharArray();
        // Lowercase, toneless output means readings compare as plain ASCII letters, for example
        // "zhang".
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : r) {
            // Characters up to 128 are appended as they are. Any higher character is looked up,
            // and only its first reading is used.
            if (c > 128) {
                try {
                    // If the lookup throws, the trace is printed and the character adds nothing to
                    // the result.
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
