/*
 * Holds either a task's result or the exception it threw; get returns the value or rethrows that
 * exception.
 */
package com.selvivik.filemanger.utils.fileexplorer;

public class ResultHolder<T> {
    T value;
    Exception error = null;

    public ResultHolder(Exception e) {
        this.error = e;
    }

    public ResultHolder(T value) {
        this.value = value;
    }

    /**
     * 获得返回结果，如果执行任务时候抛出了Exception ，此处重新抛出
     */
    public T get() throws Exception {
        if (error != null) {
            throw error;
        }
        return value;
    }
}
