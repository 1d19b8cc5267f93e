package com.seldevia.cis.shared.util;

import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} which allows for customization of naming and daemon state of the generated threads.
 */
public class NamedThreadFactory implements ThreadFactory
{
    private volatile int m_threadNum = 0;
    private final String m_baseName;
    private final boolean m_areDaemon;

    /**
     * Constructor: the formatting of the thread names is: baseName_0, baseName_1, baseName_2 etc.
     * 
     * @param baseName the base name of the generated threads
     * @param areDaemon whether the generated threads are daemon threads
     */
    public NamedThreadFactory(String baseName, boolean areDaemon)
    {
        m_baseName = baseName;
        m_areDaemon = areDaemon;
    }

    public Thread newThread(Runnable r)
    {
        // The name uses the counter before it is incremented, so the first thread is baseName_0.
        Thread t = new Thread(r, m_baseName + "_" + m_threadNum++);
        // Set explicitly because a new thread otherwise inherits the creating thread's daemon
        // state.
        t.setDaemon(m_areDaemon);
        return t;
    }
}
