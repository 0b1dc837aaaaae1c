package com.ecology.view.task;

/**
 * 异步任务的回调：成功时得到Callable的返回值，失败时得到它抛出的异常，都在主线程调用
 */
public interface Callback<T> {
	void onCallback(T t);
}
