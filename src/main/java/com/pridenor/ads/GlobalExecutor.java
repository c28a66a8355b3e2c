package com.pridenor.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One executor shared by the plug-in for work kept off the UI thread, such as HeyZap's
 * availability poller. A task that never ends keeps its own thread.
 */
public class GlobalExecutor {

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one pool.
     */
    private static GlobalExecutor m_instance;

    /**
     * Idle threads end after sixty seconds; nothing here ever shuts the pool down.
     */
    private final ExecutorService m_executor = Executors.newCachedThreadPool();

    public static synchronized GlobalExecutor getInstance(){
        if(m_instance == null)
            m_instance = new GlobalExecutor();
        return m_instance;
    }

    public void execute(Runnable task){
        m_executor.execute(task);
    }
}
