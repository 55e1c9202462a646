/*
 * Serves as an OkHttp request body that streams a file in 4096-byte chunks and reports upload
 * progress. The Context passed in must implement UploadClassListener, since it receives
 * percentages as chunks are written. An empty file writes nothing and reports nothing, because the
 * read loop ends at once, so the division never runs.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressUpdateClass extends RequestBody {
    private File file;
    private UploadClassListener listener;
    private static  final  int DEFAULT_BUFFER_SIZE=4096;
    public ProgressUpdateClass(File file, Context context) {
        this.file = file;
        // Throws ClassCastException unless the context implements UploadClassListener.
        this.listener =(UploadClassListener)context;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return MediaType.parse("*/*");
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws  IOException {
        long fileLength=file.length();
        byte[] buffer=new byte[DEFAULT_BUFFER_SIZE];

        FileInputStream fileInputStream=new FileInputStream(file);
        long uploaded=0;
        int read;
        while ((read=fileInputStream.read(buffer))!=-1){
            uploaded+=read;
            sink.write(buffer,0,read);
            // Only multiples of 5 are reported, and a value can repeat or be skipped. Example: a
            // 10000-byte file gives 40 after 4096 bytes, 81 after 8192 (skipped), and 100 at the
            // end.
            int percent= (int) ((100 * uploaded) /fileLength);
            if(percent%5==0)
                listener.onProgressUpload(percent);
        }
        fileInputStream.close();
    }

    public interface UploadClassListener{
        void onProgressUpload(int percent);
    }
}
