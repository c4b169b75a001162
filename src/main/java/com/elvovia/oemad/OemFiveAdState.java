package com.elvovia.oemad;

/**
 * 広告の状態. An ad goes NOT_LOADED, LOADING, LOADED, SHOWING and ends CLOSED or ERROR.
 */
public enum OemFiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWING,
    CLOSED,
    ERROR
}
