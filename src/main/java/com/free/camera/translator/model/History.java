/*
 * Plain data holder for one saved translation: source language code and text, target language code
 * and text, plus the database row id.
 */
package com.free.camera.translator.model;

public class History {
    private int id;
    private String inCode;
    private String inText;
    private String outCode;
    private String outText;

    /**
     * For new entries not yet stored; id stays 0 until setId is called.
     */
    public History(String inCode, String inText, String outCode, String outText) {
        this.inCode = inCode;
        this.inText = inText;
        this.outCode = outCode;
        this.outText = outText;
    }

    /**
     * Used by HistoryHelper.getAll, which passes the row's id so that delete can find the row
     * later.
     */
    public History(int id , String inCode, String inText, String outCode, String outText) {
        this.id = id;
        this.inCode = inCode;
        this.inText = inText;
        this.outCode = outCode;
        this.outText = outText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInCode() {
        return inCode;
    }

    public void setInCode(String inCode) {
        this.inCode = inCode;
    }

    public String getInText() {
        return inText;
    }

    public void setInText(String inText) {
        this.inText = inText;
    }

    public String getOutCode() {
        return outCode;
    }

    public void setOutCode(String outCode) {
        this.outCode = outCode;
    }

    public String getOutText() {
        return outText;
    }

    public void setOutText(String outText) {
        this.outText = outText;
    }
}
