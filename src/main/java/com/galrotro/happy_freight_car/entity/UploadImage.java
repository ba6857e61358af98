/*
 * Holds the image name the server returned after an upload.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 图片上传结果（uploadImage）。
 */
public class UploadImage {
    private String imagePath;//服务器上的图片名

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
