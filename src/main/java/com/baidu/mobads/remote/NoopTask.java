/*
 * Runnable whose run does nothing, passed as a task where no action is wanted.
 */
package com.baidu.mobads.remote;

class NoopTask implements Runnable {
    final AdWebViewClient parent;

    NoopTask(AdWebViewClient parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

    }
}
