/*
 * Single-method factory that a caller passes in to build one presenter of type T when asked.
 */
package com.velmedex.project.util;

/**
 * 创建 presenter
 */
public interface PresenterFactory<T> {
    T create();
}
