/*
 * Callback interface that receives a result string together with its ResultData.
 */
package app.util;

import app.results.ResultData;

public interface ResultCallback<T, U> {

    void onResult(String result, ResultData resultDTO);
}
