package com.cybezo.login.product;

/**
 * The service an account signs in to. Only the production service exists; its addresses are the
 * ones ServiceConfig holds.
 */
public enum CybezoSoftPool {
    /**
     * The only value, so every account resolves to the same service.
     */
    PROD
}
