package weaver.fw.com.request;

/**
 * 请求结果回调，在主线程执行
 *
 * @param <T> 成功时的结果
 * @param <E> 失败时的原因
 */
public interface CommonRequestCallback<T, E> {
    void onSuccess(T result);

    void onFail(E error);
}
