/*
 * Plain result holder with public fields; picInfos stays null until it is assigned.
 */
package com.melbetra.forest.video.base.entity;

/**
 * 抓图结果：每个通道一张图片，picName 为图片文件路径
 */
public class BackCapture {

    public PicInfo[] picInfos;

    public static class PicInfo {
        public String picName;
    }
}
