/*
 * Keeps a context and a picture address; its only method, a private file-name helper, returns an
 * empty string.
 */
package com.dorrorio.swd.utils;

import android.content.Context;

/**
 * 图片下载
 */
public class ImageDownload{
    
    private Context context;
    private String picUrl;

    private String getFileName(){
        String fileName = "";
        
        return fileName;
    }
    
}
