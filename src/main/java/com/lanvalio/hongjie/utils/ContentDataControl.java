package com.lanvalio.hongjie.utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory store of the scanned media files, by type. The lists are shared: the scan task fills
 * them on a background thread, the screens and the player service read them.
 */
public class ContentDataControl {

    /**
     * A type's list is created on first request, so the getters never return null.
     */
    private static final Map<FileSystemType, List<FileItem>> sFiles = new EnumMap<>(FileSystemType.class);

    /** The live list of the type (never null). */
    public static synchronized List<FileItem> getFileItemListByType(FileSystemType type) {
        List<FileItem> list = sFiles.get(type);
        if (list == null) {
            list = new ArrayList<>();
            sFiles.put(type, list);
        }
        return list;
    }

    public static synchronized int getTypeCount(FileSystemType type) {
        return getFileItemListByType(type).size();
    }

    /**
     * This replaces the list object: anyone holding the old list keeps its old contents. Only this
     * package can call it.
     */
    static synchronized void setFileItemList(FileSystemType type, List<FileItem> list) {
        sFiles.put(type, list);
    }

    public static synchronized void addFileByType(FileSystemType type, FileItem fileItem) {
        // Appends to the list currently stored for the type.
        getFileItemListByType(type).add(fileItem);
    }
}
