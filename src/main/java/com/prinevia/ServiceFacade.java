package com.prinevia;

/**
 * Delegates type lookups to the provider
 */
public class ServiceFacade {
    public final EntityManager provider;

    public ServiceFacade(EntityManager provider) {
        this.provider = provider;
    }

    /**
     * Return the provider's table for the given type
     *
     * @param type requested type
     * @param <T> requested type
     * @return the provider's table for the type
     */
    public <T> EntityTable<T> getService(java.lang.Class<T> type) {
        // Pure pass-through: whatever converterFor returns for the type is handed back unchanged.
        return this.provider.converterFor(type);
    }
}
