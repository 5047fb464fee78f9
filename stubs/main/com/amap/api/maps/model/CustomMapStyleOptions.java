// Stand-in for the AMap map SDK's CustomMapStyleOptions (not served): a custom style's switch and data blobs.
package com.amap.api.maps.model;

public class CustomMapStyleOptions {
    private boolean enable;
    private byte[] styleData;
    private byte[] styleExtraData;
    private byte[] styleTextureData;

    public CustomMapStyleOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public CustomMapStyleOptions setStyleData(byte[] styleData) {
        this.styleData = styleData;
        return this;
    }

    public CustomMapStyleOptions setStyleExtraData(byte[] styleExtraData) {
        this.styleExtraData = styleExtraData;
        return this;
    }

    public CustomMapStyleOptions setStyleTextureData(byte[] styleTextureData) {
        this.styleTextureData = styleTextureData;
        return this;
    }

    public byte[] getStyleData() {
        return styleData;
    }

    @Override
    public String toString() {
        return (enable ? "on" : "off") + " data " + size(styleData) + " extra " + size(styleExtraData)
                + " texture " + size(styleTextureData);
    }

    private static String size(byte[] data) {
        return data == null ? "-" : data.length + "B";
    }
}
