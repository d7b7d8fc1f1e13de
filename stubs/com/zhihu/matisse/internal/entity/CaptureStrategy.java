package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for Matisse's CaptureStrategy, not the real library: where a captured photo would be
 * shared from. The system picker stand-in (SelectionCreator) does not capture, so it is not kept.
 */
public class CaptureStrategy {

    /**
     * Both arguments are ignored; Matisse keeps them.
     */
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
