package com.vellario.common.push.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 推送操作共用的单线程执行器，操作按提交顺序依次执行
 */
public class ExecutorProxy {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "QPush");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
