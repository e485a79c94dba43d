/*
 * Shared cached thread pool: idle threads are reused, and new ones are created on demand with no
 * upper bound.
 */
package cn.zalsazo.baoxianguanjia.rxjava;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 后台任务(解压等)用的线程池
 */
public class JobExecutor {
    public static final Executor eventExecutor = Executors.newCachedThreadPool();
}
