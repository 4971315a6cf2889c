/*
 * Fetches the Q&A article list from the server and shows it in a RecyclerView, or shows an
 * empty-state layout when there are no articles. onCreateView runs initViews, which ties the
 * adapter to the shared articleItems list and opens the write or view screens on clicks.
 * loadArticles depends on recyclerView and qnaAdapter, so it must come after that. loadArticles
 * posts a Volley request; its listeners parse the reply, refill articleItems and post a message to
 * handler, which switches what is visible. The requested flag blocks overlapping loads and is
 * cleared by dismissProgressDialog, which both listeners call.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.QnaBoardViewActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.QnaBoardWriteActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard.QnaArticleRowItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard.QnaItem;
import com.melnykov.fab.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnaBoardFragment extends BaseFragment {
	
	public RecyclerView recyclerView;
	public QnaAdapter qnaAdapter;
	
	public FloatingActionButton writeButton;
	
	/**
	 * Never reassigned: the response listener clears and refills this same object before asking
	 * handler to redraw.
	 */
	public ArrayList articleItems = new ArrayList();
	public Handler handler;
	public RelativeLayout noArticlesLayout;
	public ProgressDialog progressDialog;
	/**
	 * True while a list request is in flight, so repeated loadArticles calls before a reply send
	 * only one request.
	 */
	public boolean requested;

	
	public QnaBoardFragment() {
		// Built in the constructor, so it is bound to the looper of the thread that creates the
		// fragment. Message 0 shows the list and hides the empty layout. Message 1 does the
		// reverse and also shows a no-data message. Any other code only reaches the base handler.
		handler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 0: // 게시물이 있는 경우
					recyclerView.setVisibility(RecyclerView.VISIBLE);
					noArticlesLayout.setVisibility(RelativeLayout.GONE);
					qnaAdapter.notifyDataSetChanged();
	            	break;

				case 1: // 게시물이 없는 경우
					showMessage(getString(R.string.no_data));
					recyclerView.setVisibility(RecyclerView.GONE);
					noArticlesLayout.setVisibility(RelativeLayout.VISIBLE);
					qnaAdapter.notifyDataSetChanged();
					
					break;
	            }
	            super.handleMessage(msg);
	        }
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qnaboard_fragment, null);
		
		initViews(view);
        return view;
	}
	
	private void initViews(View view) {
		noArticlesLayout = (RelativeLayout) view.findViewById(R.id.qna_article_no_notices_rl);
		writeButton = view.findViewById(R.id.write_floating_btn);
		recyclerView = view.findViewById(R.id.qna_article_recycler_list);

		qnaAdapter = new QnaAdapter(articleItems, getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(qnaAdapter);
        
        // 글작성 버튼
        writeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                Intent localIntent = new Intent(getContext(), QnaBoardWriteActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a write screen already in the task instead of
                // stacking another one.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(localIntent);
			}
		});
        
        qnaAdapter.setOnItemClickListener(new QnaAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int section, int position, QnaItem item) {
				// Only article rows open the detail screen; clicks on other QnaItem kinds do
				// nothing.
				if(item instanceof QnaArticleRowItem) {
					QnaArticleRowItem articleRowItem = (QnaArticleRowItem)item;
					
					Intent localIntent = new Intent( getContext(), QnaBoardViewActivity.class);
	                localIntent.putExtra("QNA_ARTICLE_ROW_ITEM", articleRowItem);
	                localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                getActivity().startActivity(localIntent);
				}
			}
		});
	}

	/**
	 * Clears requested unconditionally, even when no dialog exists, so a finished or failed
	 * request never blocks the next loadArticles.
	 */
	private void dismissProgressDialog() {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
          this.progressDialog.dismiss();
        }

        this.requested = false;
	}
	
	/**
	 * Wipes the stored preferences and the account login, then restarts at the registration screen
	 * in a fresh task.
	 */
	private void logoutAndRestart() { 
	    showMessage(getString(R.string.error_api_tokeninvalid));
	    dismissProgressDialog();

	    // 오류 시 재등록을 위하여 Pref clear
	    UserPrefs.getInstance(getContext()).clear();

	    // 로그인 인증 관련 변수 clear
	    AccountStore.getInstance( getContext()).logout(null);
	    
	    // 로그인 creen으로 refresh
	    Intent localIntent = new Intent(getContext(), RegistStudActivity.class);
	    // CLEAR_TASK with NEW_TASK removes the task's existing activities, so Back cannot return
	    // here.
	    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(localIntent);
        getActivity().finish();
	}

	public void loadArticles() {
        if (!this.requested) {
          this.requested = true;
          requestArticleList();
          this.recyclerView.setAdapter(qnaAdapter);
        }
	}
	
	/**
	 * Shows a progress dialog, then queues a POST to the configured server's qnaList.do. The reply
	 * goes to qnaListResponse or qnaListErrorListener. Calling this directly skips the requested
	 * guard in loadArticles.
	 */
	public final void requestArticleList() {
		this.progressDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), 
    			getString(R.string.system_in_request) +"\n"+ getString(R.string.waiting));
    	
    	String baseUrl = ServerConfig.getInstance(getContext()).getServerUrl();
    	String urlStr = baseUrl + "/sacApp2/qnaList.do";
	    
	    StringRequest request = new StringRequest(Request.Method.POST,
        		urlStr,
        		qnaListResponse,
                qnaListErrorListener) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",  UserPrefs.getInstance(getContext()).getToken());
                params.put("bbsType",  "qna");

                String language = AttendanceUtils.getLanguageCode(getContext());
                params.put("locale",  language);
                return params;
            }
        };

        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
	}
	
	/**
	 * Handles any Volley failure. It shows a toast and a non-cancelable dialog whose OK button
	 * opens AttendanceCheckActivity and finishes this activity.
	 */
	Response.ErrorListener qnaListErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showMessage(getString(R.string.unable_yet_warning));
    		
    		// 오류 팝업
    		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    		builder.setCancelable(false);
    		builder.setTitle(getString(R.string.dialog_tag));
    		builder.setMessage(getString(R.string.unable_yet_warning));
    		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				Intent localIntent = new Intent(getContext(), AttendanceCheckActivity.class);
    				localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	            startActivity(localIntent);
    	            getActivity().finish();
    			}
    		});
    		
    		// Showing a dialog over a finishing activity can fail, so the dialog is skipped then;
    		// the progress dialog is still dismissed below.
    		if (!getActivity().isFinishing()) {
                builder.show();
            }

            dismissProgressDialog();
		}
		
	};
	
	Response.Listener<String> qnaListResponse = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			// Every exit from this block, the early returns included, passes through finally,
			// which clears requested.
			try {
				AppLogger.info("requestQnaArticleList : " + response.toString());
				JSONObject jsonObject = new JSONObject(response);
				// optInt gives 0 when result is missing or not numeric, so such replies take the
				// error branch.
				int result = jsonObject.optInt("result");
				
				// 1 carries the list in value, 2 means no articles, and 0 carries an error code in
				// value. Any other code shows nothing and only ends the dialog.
				switch(result) {
					case 0:
						String valueStr = jsonObject.optString("value");
						if(!TextUtils.isEmpty(valueStr)) {
							// Either of these codes resets the session and returns before any
							// toast.
							if("error.api.tokeninvalid".equalsIgnoreCase(valueStr) || "error.api.incorrect_phone".equalsIgnoreCase(valueStr)) {
								logoutAndRestart();
								return;
							}
							String userMessage = AttendanceUtils.getApiErrorMessage(valueStr, getContext());
					        Toast.makeText(getContext(), userMessage, Toast.LENGTH_SHORT).show();
							AppLogger.error("[오류] QNA 글목록 통신 실패 , result : " + result + " msg : " + valueStr.toString());
						} else {
							 Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}
				        
						return;

					case 1:
						JSONArray jsonArray = jsonObject.optJSONArray("value");
						
						// If value is not an array, articleItems keeps its earlier contents, and
						// the message sent below depends on them.
						if(jsonArray != null) {
							articleItems.clear();
							ArrayList noticeArticleItems = new ArrayList();
			                ArrayList normalArticleItems = new ArrayList();
							QnaArticleRowItem articleItem;

							for(int i = 0; i < jsonArray.length(); i++) {
								// optJSONObject gives null for an element that is not an object.
								// The next optInt then throws, and the catch below reports a
								// network error.
								JSONObject articleObj = jsonArray.optJSONObject(i);
								
								articleItem = new QnaArticleRowItem();
								articleItem.section = 0;
								articleItem.articleNo = articleObj.optInt("bbs_no");
								articleItem.articleTitle = articleObj.optString("bbs_title");
								articleItem.articleWriter = articleObj.optString("write_user_nm");
								articleItem.articleDate = articleObj.optString("write_date");
								// The value "Y" (any case) puts the item in noticeArticleItems,
								// which are shown first.
								articleItem.noticeYn = articleObj.optString("notice_yn");
								articleItem.articleReplyCount = articleObj.optInt("reply_count");

								if((!TextUtils.isEmpty(articleItem.noticeYn)) && (articleItem.noticeYn.equalsIgnoreCase("Y")))
									noticeArticleItems.add(articleItem);
								else
									normalArticleItems.add(articleItem);
							}

							  // Collections.sort is stable, so sorting by number and then by date
							  // leaves the newest first, with equal dates ordered by higher
							  // bbs_no. Example: rows 5 and 9 with the same write_date end up as
							  // 9, then 5.
							  sortById(noticeArticleItems);
							  sortByDate(noticeArticleItems);

							  sortById(normalArticleItems);
							  sortByDate(normalArticleItems);

							  articleItems.addAll(noticeArticleItems);
							  articleItems.addAll(normalArticleItems);
						}
						
						// Three parsed rows give message 0; an empty array gives message 1 and the
						// empty layout.
						if(articleItems.size() > 0)
							handler.sendEmptyMessage(0);
						else
							handler.sendEmptyMessage(1);
						
						return;
					case 2:
						Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(1);
						AppLogger.info("글이 하나도 없다.");
						return;
				}
				

			} catch (Exception e) {
				// Catches JSON parse failures and per-row errors. By this point articleItems may
				// already have been cleared.
				AppLogger.error("[오류] 글 목록 예외 발생 : " + e.getMessage());
				showMessage(getString(R.string.network_error));
			} finally {
				dismissProgressDialog();
			}
		}
	};
	
	/**
	 * Orders rows newest first by parsing articleDate as yyyyMMddHHmmss; returning 1 when left is
	 * earlier moves it later. A date that fails to parse makes the pair compare equal, which keeps
	 * the order sortById gave. Non-row items compare equal to everything.
	 */
	public final void sortByDate(ArrayList list)
	  {
	    if ((list == null) || (list.size() == 0)) {
	      return;
	    }

	    Collections.sort(list, new Comparator<QnaItem>() {
	    	
	        @Override
	        public int compare(QnaItem left, QnaItem right)
	        {

	        	if (((left instanceof QnaArticleRowItem)) && ((right instanceof QnaArticleRowItem))) {
	          	  QnaArticleRowItem articleRowItem1 = (QnaArticleRowItem)left;
	              QnaArticleRowItem articleRowItem2 = (QnaArticleRowItem)right;

	              DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		          Date d1 = null;
		          Date d2 = null;

		          try {
		             d1 = formatter.parse(articleRowItem1.articleDate);
		             d2 = formatter.parse(articleRowItem2.articleDate);

		            if(d1.before( d2))
		            	 return 1;
		            else if(d2.before( d1))
		            	 return -1;
		            else
		            	 return 0;

		          } catch (Exception e) {
		            AppLogger.error("[오류] 공지목록 아이템 날짜순 정렬 실패 : " + e.getMessage());
		            return 0;
		          }
	          }
	        	else {
	        		return 0;
	        	}
	        }
    });
 }
	
	/**
	 * Orders rows by articleNo, highest first: compare(9, 5) returns -1, so 9 comes first.
	 */
	public final void sortById(ArrayList list)
	{
	  if ((list == null) || (list.size() == 0)) {
	    return;
	  }

	  Collections.sort(list, new Comparator<QnaItem>() {
	    @Override
	    public int compare(QnaItem left, QnaItem right)
	    {
	    	if (((left instanceof QnaArticleRowItem)) && ((right instanceof QnaArticleRowItem))) {
	    		QnaArticleRowItem articleRowItem1 = (QnaArticleRowItem)left;
	            QnaArticleRowItem articleRowItem2 = (QnaArticleRowItem)right;
	            int order1 = articleRowItem1.articleNo;
	            int order2 = articleRowItem2.articleNo;

	            if (order1 < order2) {
	            	return 1;
	            }

	            if (order2 < order1) {
	            	return -1;
	            }
				return 0;

	      }
	      else {
	      	return 0;
	      }
		 }
	});
}
}
