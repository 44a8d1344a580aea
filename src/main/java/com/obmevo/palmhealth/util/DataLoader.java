/*
 * Builds HTTP requests through a chain of setters, sends them, and drives the progress dialog,
 * pull-to-refresh and list paging UI from the response. A caller sets the url or service, method,
 * params and listeners, then calls load (POST), loadGET, loadDelete or loadGet. Each of these runs
 * only when the device is online; offline it goes straight to onEnd. The form body is assembled
 * lazily by ensureRequestParams into the fields method, params and extras. Setting any listener
 * installs a default callback, and that callback shares requestPage, pages and isLoadingMore with
 * the scroll and refresh listeners to page through results.
 */
package com.obmevo.palmhealth.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.obmevo.framework.util.JsonUtil;
import com.obmevo.palmhealth.App;
import com.wn.entry.HttpUtils;
import com.wn.exception.HttpException;
import com.wn.http.HttpHandler;
import com.wn.http.RequestParams;
import com.wn.http.ResponseInfo;
import com.wn.http.ResponseStream;
import com.wn.http.callback.RequestCallBack;
import com.wn.http.client.HttpRequest;
import com.wn.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {

	/**
	 * Used for connectivity checks, dialogs and toasts. With the Fragment constructor it is the
	 * fragment's activity at construction time, so it is null if the fragment was not attached
	 * yet.
	 */
	private Context context;
	private Activity activity;
	private Fragment fragment;
	private int timeout;
	private String url;
	private String method;
	private String params;
	private String extras;
	private Map<String, Object> paramsMap;
	private RequestCallBack<?> requestCallBack;
	private RequestParams requestParams;
	/**
	 * Holds the handle of the last asynchronous send so that cancel can stop it; the offline and
	 * sync paths leave it unchanged.
	 */
	HttpHandler<?> httpHandler;

	public DataLoader(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
		// The default of 60000 is passed to each new HttpUtils; call setTimeout before load to
		// change it.
		timeout = 60000;
	}

	public DataLoader(Fragment fragment) {
		this.context = fragment.getActivity();
		this.fragment = fragment;
		timeout = 60000;
	}

	public DataLoader setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public DataLoader setUrl(String url) {
		this.url = url;
		return this;
	}

	public DataLoader setService(String service) {
		return setUrl(App.getUrl() + service);
	}

	public DataLoader setRequestParams(RequestParams requestParams) {
		this.requestParams = requestParams;
		return this;
	}

	public DataLoader setMethod(String method) {
		this.method = method;
		return this;
	}

	public DataLoader setParams(String params) {
		this.params = params;
		return this;
	}

	/**
	 * Serialises the map to a JSON string now, so changes made to the map afterwards are not sent.
	 */
	public DataLoader setParams(Map<String, Object> params) {
		return setParams(JsonUtil.getJsonString(params));
	}

	/**
	 * These entries become the params body only when params is still null at send time. An
	 * explicit setParams string wins unless paging clears it.
	 */
	public DataLoader putParam(String key, Object value) {
		if (paramsMap == null)
			paramsMap = new HashMap<String, Object>();
		paramsMap.put(key, value);
		return this;
	}

	public DataLoader setExtras(String extras) {
		this.extras = extras;
		return this;
	}

	public DataLoader addExtras(Map<String, Object> extras) {
		return this;
	}

	public <T> DataLoader setRequestCallBack(RequestCallBack<T> requestCallBack) {
		this.requestCallBack = requestCallBack;
		return this;
	}

	/**
	 * Sends a POST asynchronously. Offline, no request goes out and only onEnd runs: the end
	 * listener, refresh spinner and dialog are reset, but neither the success nor the failure
	 * listener fires.
	 */
	public DataLoader load() {
		ensureRequestParams();
		if (NetUtils.isConnected(context)) {
			httpHandler = new HttpUtils(timeout).send(HttpRequest.HttpMethod.POST, url,
					requestParams, requestCallBack);
		} else {
			onEnd();
		}
		return this;
	}

	public DataLoader loadDelete() {
		ensureRequestParams();
		if (NetUtils.isConnected(context)) {
			httpHandler = new HttpUtils(timeout).send(HttpRequest.HttpMethod.DELETE, url,
					requestParams, requestCallBack);
		} else {
			onEnd();
		}
		return this;
	}

	public DataLoader loadGET() {
		ensureRequestParams();
		if (NetUtils.isConnected(context)) {
			httpHandler = new HttpUtils(timeout).send(HttpRequest.HttpMethod.GET, url,
					requestParams, requestCallBack);
		} else {
			onEnd();
		}
		return this;
	}

	/**
	 * Unlike loadGET, this skips ensureRequestParams and sends a GET with no body parameters, so
	 * method, params and extras are not sent.
	 */
	public DataLoader loadGet() {
		if (NetUtils.isConnected(context)) {
			httpHandler = new HttpUtils(timeout).send(HttpRequest.HttpMethod.GET, url,
					requestCallBack);
		} else {
			onEnd();
		}
		return this;
	}

	/**
	 * Blocks the calling thread and returns the raw stream. It does no connectivity check, runs no
	 * callbacks and never calls onEnd.
	 */
	public ResponseStream loadSync() throws HttpException {
		ensureRequestParams();
		return new HttpUtils(timeout).sendSync(HttpRequest.HttpMethod.POST, url,
				requestParams);
	}

	public void cancel() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	/**
	 * With paging on, the body is rebuilt on every send with the current page value requestPage +
	 * firstPage; e.g. firstPage 1 and requestPage 2 puts 3 under pageKey. Because params is
	 * cleared, the JSON of paramsMap replaces any setParams string.
	 */
	private void ensureRequestParams() {
		if (pageKey != null) {
			requestParams = null;
			params = null;
			putParam(pageKey, requestPage + firstPage);
		}
		if (params == null && paramsMap != null) {
			setParams(paramsMap);
		}
		if (extras == null)
			addExtras(new HashMap<String, Object>());
		// The body is built once and reused, so without paging, setters called after the first
		// send do not change it. Any field may be sent as null.
		if (requestParams == null) {
			requestParams = new RequestParams();
			requestParams.addBodyParameter("method", method);
			requestParams.addBodyParameter("params", params);
			if (params != null)
				System.out.println(params);
			if (extras != null)
				System.out.println(extras);
			requestParams.addBodyParameter("extras", extras);
		}
	}

	private OnSuccessListener onSuccessListener;
	private onFailureListener onFailureListener;

	/**
	 * Creates the default callback only if none exists. A callback given earlier to
	 * setRequestCallBack is kept, and these listeners are then never called by it.
	 */
	public DataLoader setOnSuccessListener(OnSuccessListener onSuccessListener) {
		ensureRequestCallBack();
		this.onSuccessListener = onSuccessListener;
		return this;
	}

	private onEndListener onEndListener;

	public DataLoader setOnEndListener(onEndListener onEndListener) {
		ensureRequestCallBack();
		this.onEndListener = onEndListener;
		return this;
	}

	/**
	 * Runs on success, on failure and when offline, before the outcome listeners, so those
	 * listeners already see isLoadingMore false and the swipe layout re-enabled.
	 */
	private void onEnd() {
		if (onEndListener != null)
			onEndListener.onEnd(this);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(true);
			swipeRefreshLayout.setRefreshing(false);
		}
		isLoadingMore = false;
		dismissMessageDialog();
	}

	public DataLoader setOnFailure(onFailureListener onFailureListener) {
		ensureRequestCallBack();
		this.onFailureListener = onFailureListener;
		return this;
	}

	private ProgressDialog progressDialog;

	public DataLoader setMessage() {
		setMessage("通讯中");
		return this;
	}

	/**
	 * Creates the dialog without showing it; the default callback shows it in onStart. A user
	 * cancel of the dialog cancels the in-flight request, and each call replaces the previous
	 * dialog.
	 */
	public DataLoader setMessage(String message) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		return this;
	}

	private void dismissMessageDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private SwipeRefreshLayout swipeRefreshLayout;

	public DataLoader setSwipeRefreshLayout() {
		return this;
	}

	/**
	 * Pull-to-refresh resets requestPage to 0 and reloads the first page; offline it only stops
	 * the spinner.
	 */
	public DataLoader setSwipeRefreshLayout(
			final SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
		this.swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (NetUtils.isConnected(context)) {
							requestPage = 0;
							load();
						} else
							swipeRefreshLayout.setRefreshing(false);
					}
				});
		return this;
	}

	private View loadMoreView;
	private View vLoadMoreContainer;
	private View vLoadMoreProgress;
	private TextView tvLoadMoreText;

	public DataLoader setLoadMoreView(View loadMoreView) {
		return this;
	}

	public DataLoader setLoadMoreView(AbsListView absListView, View loadMoreView) {
		this.absListView = absListView;
		setLoadMoreView(loadMoreView);
		return this;
	}

	public DataLoader setLoadMoreView(RecyclerView absListView,
			View loadMoreView) {
		this.recyclerView = absListView;
		setLoadMoreView(loadMoreView);
		return this;
	}

	private AbsListView absListView;
	private RecyclerView recyclerView;
	private boolean isLoadingMore;
	private boolean isLoadMoreEnabled;

	public void disableLoadMore() {
		isLoadMoreEnabled = false;
	}

	/**
	 * Uses the AbsListView set by setLoadMoreView if there is one, else the RecyclerView; with
	 * neither, it does nothing. size is the item total that load-more aims to reach.
	 */
	public void enableLoadMore(int size) {
		if (absListView != null)
			enableLoadMore(absListView, size);
		else if (recyclerView != null)
			enableLoadMore(recyclerView, size);
	}

	public void enableLoadMore(RecyclerView recyclerView, final int size) {
		isLoadMoreEnabled = true;
		if (loadMoreView != null) {
			// The footer container is hidden when item count minus one equals size, e.g. size 20
			// with 21 items; otherwise it is shown.
			if (size == recyclerView.getLayoutManager().getItemCount() - 1)
				vLoadMoreContainer.setVisibility(View.GONE);
			else
				vLoadMoreContainer.setVisibility(View.VISIBLE);
		}
		// Clears every scroll listener on the RecyclerView, including ones added elsewhere, so
		// repeated calls don't stack triggers.
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RecyclerView.LayoutManager layoutManager = recyclerView
						.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					int itemCount = layoutManager.getItemCount();
					// Triggers when the last item is visible and fewer than size items precede it.
					// E.g. size 20 with 11 items and last visible position 10: since 10 < 20, it
					// loads. isLoadingMore blocks repeats until onEnd.
					if (isLoadMoreEnabled
							&& !isLoadingMore
							&& ((LinearLayoutManager) layoutManager)
									.findLastVisibleItemPosition() == itemCount - 1
							&& itemCount - 1 < size) {
						isLoadingMore = true;
						// pages counts pages already loaded, so requesting page pages asks for the
						// next zero-based page; e.g. after the first page, pages is 1.
						requestPage = pages;
						load();
					}
				}
			}
		});
	}

	public void enableLoadMore(final AbsListView absListView, final int size) {
		isLoadMoreEnabled = true;
		// For a ListView, header and footer counts are added because getCount includes them; e.g.
		// size 20 with one header and one footer compares against 22.
		int hfCount = size;
		if (absListView instanceof ListView)
			hfCount = hfCount + ((ListView) absListView).getHeaderViewsCount()
					+ ((ListView) absListView).getFooterViewsCount();
		if (loadMoreView != null) {
			if (hfCount == absListView.getCount())
				vLoadMoreContainer.setVisibility(View.GONE);
			else
				vLoadMoreContainer.setVisibility(View.VISIBLE);
		}
		absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Unwraps the header/footer wrapper so the count covers data rows only.
				ListAdapter adapter = absListView.getAdapter();
				if (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter)
							.getWrappedAdapter();
				}
				// Loads when the list is scrolled to its end, the data is non-empty and fewer than
				// size rows are loaded.
				if (isLoadMoreEnabled
						&& !isLoadingMore
						&& adapter.getCount() > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& adapter.getCount() < size) {
					isLoadingMore = true;
					requestPage = pages;
					load();
				}
			}
		});
	}

	/**
	 * A null pageKey turns paging off. requestPage is the zero-based page of the pending request,
	 * and pages is the count of pages loaded so far.
	 */
	private String pageKey;
	private int firstPage;
	private int requestPage;
	private int pages;

	public DataLoader setParamPage(String pageKey, int firstPage) {
		this.pageKey = pageKey;
		this.firstPage = firstPage;
		return this;
	}

	/**
	 * 0 means the pending or last response is the first page, so a listener can replace rather
	 * than append.
	 */
	public int getRequestPage() {
		return requestPage;
	}

	private void ensureRequestCallBack() {
		if (requestCallBack == null) {
			requestCallBack = new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// On the first page the dialog is shown unless the swipe spinner is already
					// showing. Later pages use the footer progress and disable swipe refresh until
					// onEnd re-enables it.
					if (requestPage == 0) {
						if (progressDialog != null) {
							if (swipeRefreshLayout != null) {
								if (!swipeRefreshLayout.isRefreshing())
									progressDialog.show();
							} else
								progressDialog.show();
						}
						if (loadMoreView != null) {
							vLoadMoreContainer.setVisibility(View.GONE);
						}
					} else {
						if (loadMoreView != null) {
							vLoadMoreProgress.setVisibility(View.VISIBLE);
							tvLoadMoreText.setText("加载中");
							if (swipeRefreshLayout != null)
								swipeRefreshLayout.setEnabled(false);
						} else if (progressDialog != null) {
							progressDialog.show();
						}
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					onEnd();
					if (responseInfo.result != null)
						System.out.println(responseInfo.result);
					// pages resets to 1 after a first-page response and grows by one after each
					// later page; e.g. a refresh then two load-mores leaves 3. Failures leave it
					// unchanged, so a retry asks for the same page.
					if (requestPage == 0)
						pages = 1;
					else
						pages++;
					if (onSuccessListener != null)
						onSuccessListener.onSuccess(DataLoader.this,
								responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					onEnd();
					if (error != null)
						error.printStackTrace();
					if (msg != null)
						System.out.println(msg);
					// Removes the scroll listeners, so automatic load-more stops until
					// enableLoadMore is called again.
					if (absListView != null) {
						absListView.setOnScrollListener(null);
					}
					if (recyclerView != null) {
						recyclerView.clearOnScrollListeners();
					}
					if (loadMoreView != null) {
						vLoadMoreProgress.setVisibility(View.GONE);
						tvLoadMoreText.setText("加载失败，点击重新加载");
					}
					// A custom failure listener replaces the default toast entirely.
					if (onFailureListener != null)
						onFailureListener
								.onFailure(DataLoader.this, error, msg);
					else
						handlerFailure(error);
				}
			};
		}
	}

	/**
	 * Chooses a toast by cause: connect timeout or unreachable host. Any other non-null cause
	 * shows nothing, and no cause shows a generic message with the exception code.
	 */
	public void handlerFailure(HttpException error) {
		if (error.getCause() != null) {
			if (error.getCause() instanceof ConnectTimeoutException)
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT)
						.show();
			else if (error.getCause() instanceof HttpHostConnectException)
				Toast.makeText(context, "无法连接服务", Toast.LENGTH_SHORT)
						.show();
		} else {
			Toast.makeText(context,
					"网络错误：" + error.getExceptionCode(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Only responses whose code is "0" reach the given listener, and it receives the msg field
	 * rather than the whole body.
	 */
	public DataLoader setOnLogicSuccessListener(final OnLogicSuccessListener onLogicSuccessListener) {
		setOnSuccessListener(new DefaultSuccessListener() {
			@Override
			public void onLogicSuccess(DataLoader dataLoader,String msg) {
				onLogicSuccessListener.onLogicSuccess(dataLoader, msg);
			}
		});
		return this;
	}

	public interface OnLogicSuccessListener {
		public void onLogicSuccess(DataLoader dataLoader, String result);
	}
	public interface OnSuccessListener {
		public void onSuccess(DataLoader dataLoader, String result);
	}

	/**
	 * Parses the body as a JSON object and dispatches on its code field. A body that is not JSON
	 * is only printed, and neither logic method is called.
	 */
	public static abstract class DefaultSuccessListener implements
			OnSuccessListener {

		@Override
		public void onSuccess(DataLoader dataLoader, String result) {
			System.out.println(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				if ("0".equals(code))
					onLogicSuccess(dataLoader,jsonObject.optString("msg"));
				else
					onLogicFailure(dataLoader, code, jsonObject.optString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Expects msg itself to be a JSON string with an "err" field and toasts that field. A
		 * plain-text msg gives no toast. Subclasses may override this.
		 */
		public void onLogicFailure(DataLoader dataLoader, String code,
				String msg) {
			try {
				JSONObject jsonObject = new JSONObject(msg);
				Toast.makeText(dataLoader.context,
						jsonObject.getString("err"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public abstract void onLogicSuccess(DataLoader dataLoader, String result);
	}

	public interface onFailureListener {
		public void onFailure(DataLoader dataLoader, HttpException error,
				String msg);
	}

	public interface onEndListener {
		public void onEnd(DataLoader dataLoader);
	}
}
