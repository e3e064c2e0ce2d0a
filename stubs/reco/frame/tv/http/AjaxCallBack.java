// Stand-in for reco.frame.tv's AjaxCallBack, which no registry serves: the answer or the failure of a TvHttp request.
package reco.frame.tv.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
