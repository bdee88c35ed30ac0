package com.cysarel;

/**
 * Base class for anonymous {@link PlayLoadingListener}s.
 */
public abstract class SimplePlayLoadingListener implements PlayLoadingListener {
}
