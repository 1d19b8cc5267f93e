package com.seldevia.cis.shared.buffer;

/**
 * A thread local factory used to create thread local.
 */
public interface ThreadLocalFactory
{
   /**
    * Callback that computes the initial value of a created thread local.
    */
   public interface InitialValueProvider<T>
   {
      public T provideInitialValue();
   }

   public <T> ThreadLocal<T> createThreadLocal();

   public <T> ThreadLocal<T> createThreadLocal(InitialValueProvider<T> initialValueProvider);
}
