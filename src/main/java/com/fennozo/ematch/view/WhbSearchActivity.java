/*
 * Lets the user choose a search keyword and returns it to the calling activity. The keyword is
 * either typed and confirmed with the keyboard's search action, or picked from a grid of hot items
 * loaded from a string array. Both paths store it in keywordContent and call goBackResult, which
 * sets RESULT_OK with the "keywordContent" extra. The back button finishes without setting a
 * result.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.adapter.HotSearchAdapter;
import com.fennozo.ematch.bean.SearchTextView;

public class WhbSearchActivity extends Activity{
	private SearchTextView searchTextView;
	private GridView hotGridView;	
	private String[] hotSearchItems;
	private String keywordContent;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context= this;
		setContentView(MR.getIdByLayoutName(context, "whb_search"));
		setUpView();		
		setValue();
		// Only the search action is consumed; returning false for other actions leaves them to
		// default handling.
		searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The text is returned as typed, even when empty.
					keywordContent=searchTextView.getText().toString();
					goBackResult();
			        return true;
			   }
				return false;
			}
			
		});
	}
	
	private void setUpView(){
		hotGridView=(GridView)findViewById(MR.getIdByIdName(context,"hotGridView"));
		searchTextView=(SearchTextView)findViewById(MR.getIdByIdName(context, "autoComplete"));
	}
	
	private void setValue(){
		// The same array backs both the adapter and the click lookup, so a grid position indexes
		// it directly.
		hotSearchItems=MR.getArrayByName(context,"whb_hot_search_items");
		HotSearchAdapter gridViewAdapter=new HotSearchAdapter(this,hotSearchItems);
		hotGridView.setAdapter(gridViewAdapter);
		hotGridView.setOnItemClickListener(new GridViewItemListener());
	}
	
	private class GridViewItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			keywordContent=hotSearchItems[position];
			goBackResult();
		}
	}
	
	private void goBackResult(){    	
    	Intent intent=new Intent();
    	intent.putExtra("keywordContent", keywordContent);
		this.setResult(Activity.RESULT_OK, intent);
    	this.finish();
    }

	/**
	 * Finishing without setResult leaves the caller with the default canceled result and no
	 * keyword.
	 */
	public void back(View v){
		this.finish();		
	}
}
