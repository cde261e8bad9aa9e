/*
 * Plain holder for one history row, built by HistoryBeanSqlUtil from each query result and read
 * there directly when a record is saved.
 */
package com.lanvezo.xjcphotolisttool.Bean;

/**
 * 一条历史记录：historyID 是记录的键，imgPathSrc 是输出图片，result 是记录的文本
 */
public class HistoryBean {
    /**
     * Fields have package access, so HistoryBeanSqlUtil in the same package reads them without
     * getters; only result can be changed after construction.
     */
    Long id;
    String historyID;
    String type;
    String imgPathSrc;
    String imgPathDes;
    String result;
    String time;

    public HistoryBean(Long id, String historyID, String type, String imgPathSrc, String imgPathDes, String result, String time) {
        this.id = id;
        this.historyID = historyID;
        this.type = type;
        this.imgPathSrc = imgPathSrc;
        this.imgPathDes = imgPathDes;
        this.result = result;
        this.time = time;
    }

    public String getHistoryID() {
        return historyID;
    }

    public String getImgPathSrc() {
        return imgPathSrc;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTime() {
        return time;
    }
}
