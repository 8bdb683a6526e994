/*
 * Callback that receives a play URL, info and a start value, each separately typed.
 */
package com.letv.star.util;

public interface CallbackData<T, V, M> {
	public void setPlayUrl(T vod);
	public void setInfo(V info);
	public void beginPlay(M start);
}
