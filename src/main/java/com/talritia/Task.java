package com.talritia;

/**
 * One call queued by native code for FullActivity's update loop: the call's type and its packed
 * String argument, if any.
 */
public class Task {
    public int type;
    public String argument;
}
