package com.free.camera.translator.model;

/**
 * A file found on storage: its name, full path and size in bytes.
 */
public class MyFile {
    private String name;
    private String path;
    private long size;

    public MyFile(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * The extension of the name with its dot, such as ".pdf", or "" when the name has none.
     */
    public String getFileType() {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
