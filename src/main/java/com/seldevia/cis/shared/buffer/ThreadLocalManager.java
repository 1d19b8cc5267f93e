package com.seldevia.cis.shared.buffer;

/**
 * The thread local manager is used to set the various global parameters required for a proper management of thread locals.
 */
public class ThreadLocalManager
{
   /**
    * Volatile, so a replaced factory is seen by every thread. Thread locals created earlier are
    * not affected.
    */
   private static volatile ThreadLocalFactory s_threadLocalFactory = new BasicThreadLocalFactory();

   public static void setThreadLocalFactory(ThreadLocalFactory threadLocalFactory)
   {
      // Not checked for null. A null factory makes the later create calls throw a
      // NullPointerException.
      s_threadLocalFactory = threadLocalFactory;
   }

   public static <T> ThreadLocal<T> createThreadLocal()
   {
      return s_threadLocalFactory.createThreadLocal();
   }

   public static <T> ThreadLocal<T> createThreadLocal(ThreadLocalFactory.InitialValueProvider<T> initialValueProvider)
   {
      return s_threadLocalFactory.createThreadLocal(initialValueProvider);
   }
}
