/*
 * Data holder for a splash-screen advert: an image name and the link opened when the advert is
 * tapped.
 */
package com.galrotro.happy_freight_car.entity;

/**
 * 启动页广告（adverts）。
 */
public class Adverts {
    private String img;//图片名
    private String url;//点击打开的网址

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
