/*
 * Keeps one shared instance. setCustomCrashHanler stores the context whose files folder receives
 * the log and installs this handler in place of the current default; it must be called before any
 * crash can be recorded.
 */
package com.altavik.app.banyuereading.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 全局异常捕捉：把未捕获的异常写入日志文件 crash.log，再交给系统原来的处理者
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomCrashHandler";
    private static final CustomCrashHandler instance = new CustomCrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CustomCrashHandler() {
    }

    public static CustomCrashHandler getInstance() {
        return instance;
    }

    public void setCustomCrashHanler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping this step when the handler is already installed keeps defaultHandler from
        // pointing at this object, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
        // Append mode keeps earlier crashes, and each entry is a millisecond timestamp plus the
        // thread name, followed by the stack trace. context is not null here because it is set in
        // the same call that installs the handler.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            writer.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "crash.log", e);
        }
        // Passing the exception on lets the platform's usual crash handling run; when there was no
        // earlier handler, the method simply returns.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
