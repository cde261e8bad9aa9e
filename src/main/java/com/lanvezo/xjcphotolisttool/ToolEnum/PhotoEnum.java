/*
 * Lists the batch photo tools. Each constant carries a display label, detail text (empty for all
 * six), an icon drawable, a boolean flag that is true only for Water, and the activity class to
 * open.
 */
package com.lanvezo.xjcphotolisttool.ToolEnum;

import com.lanvezo.xjcphotolisttool.R;

public enum PhotoEnum {
    /**
     * name,
     * detail,
     * img,
     * needChosePng,
     * Class
      */
    Rotate("批量旋转", "",  R.drawable.l_rotate,false,RotateActivity.class),
    /**
     * Its toString(), "Formate", is the record type and id suffix used by FormateListActivity.
     */
    Formate("批量转格式","",R.drawable.l_formate,false, FormateListActivity.class),
    Press("批量压缩","",R.drawable.l_press,false, PressListActivity.class),
    Rename("批量重命名","",R.drawable.l_rename,false,RenameActivity.class),
    Long("长图合并","",R.drawable.l_long,false,ToolLongPngActivity.class),
    Water("添加水印","",R.drawable.l_water,true,ToolWatePngActivity.class);

    /**
     * Separate from Enum.name(): getName returns this label, while name() and toString() return
     * the constant's identifier.
     */
    private String name;
    private String detail;
    private int img;
    private boolean neeChosePng;
    private Class<?> cls;

    PhotoEnum(String name, String detail, int img,boolean neeChosePng, Class<?> cls) {
        this.name = name;
        this.detail = detail;
        this.img = img;
        this.neeChosePng=neeChosePng;
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters change the shared constant itself, so every user of it sees the new value for the
     * rest of the process.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public boolean isNeeChosePng() {
        return neeChosePng;
    }

    public void setNeeChosePng(boolean neeChosePng) {
        this.neeChosePng = neeChosePng;
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }
}
