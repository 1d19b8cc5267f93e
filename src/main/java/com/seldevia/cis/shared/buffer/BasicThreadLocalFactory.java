/*
 * Hands out plain ThreadLocal instances, optionally seeded by a provider.
 */
package com.seldevia.cis.shared.buffer;

/**
 * Thread local factory creating plain java.lang.ThreadLocal instances.
 */
public class BasicThreadLocalFactory implements ThreadLocalFactory
{
   public <T> ThreadLocal<T> createThreadLocal()
   {
      return new ThreadLocal<T>();
   }

   public <T> ThreadLocal<T> createThreadLocal(final InitialValueProvider<T> initialValueProvider)
   {
      // Each thread gets its own value, computed by the provider on that thread's first get.
      return ThreadLocal.withInitial(initialValueProvider::provideInitialValue);
   }
}
