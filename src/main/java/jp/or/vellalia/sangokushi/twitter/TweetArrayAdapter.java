/*
 * Binds TweetItem objects to list rows. Each row is inflated from the layout id kept in
 * mViewResourceId, and only the view tagged "tweet_tweet" receives the item's parsed tweet text. A
 * ViewHolder stored in each row's tag caches that lookup, so recycled rows skip findViewWithTag.
 * Items are always read through ArrayAdapter.getItem, so the collection passed to the superclass
 * is what the rows show.
 */
package jp.or.vellalia.sangokushi.twitter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TweetArrayAdapter extends ArrayAdapter<TweetItem> {

	List<TweetItem> mItems;
	private class ViewHolder {
		TextView text1;
		TextView text2;
	}
	LayoutInflater mInflater;
	/**
	 * Row layout to inflate. Constructors taking both ids use resource; the others use
	 * textViewResourceId as the layout itself.
	 */
	int mViewResourceId;

	public TweetArrayAdapter(Context context, int resource,
			int textViewResourceId, TweetItem[] objects) {
		super(context, resource, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mViewResourceId = resource;
	}

	public TweetArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		mInflater = LayoutInflater.from(context);
		mViewResourceId = resource;
	}

	public TweetArrayAdapter(Context context, int textViewResourceId,
			List<TweetItem> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mItems = objects;
		mViewResourceId = textViewResourceId;
	}

	public TweetArrayAdapter(Context context, int textViewResourceId,
			TweetItem[] objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		// Copies the array into a separate list, so later changes to mItems do not touch the
		// caller's array.
		mItems = new ArrayList<TweetItem>();
		for (int i = 0; i < objects.length; i++) {
			mItems.add(objects[i]);
		}
		mViewResourceId = textViewResourceId;
	}

	public TweetArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = LayoutInflater.from(context);
		mViewResourceId = textViewResourceId;
	}

	public TweetArrayAdapter(Context context, int resource,
			int textViewResourceId, List<TweetItem> objects) {
		super(context, resource, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mItems = objects;
		mViewResourceId = resource;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		if (v == null) {
			// With a null parent, the layout's own root layout params are not applied against the
			// list.
			v = mInflater.inflate(mViewResourceId, null);
			// The extra 5 px on top and 2 px at the bottom are added only when a row is inflated;
			// adding them to recycled rows would make the padding grow each time a row is reused.
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop()+5, v.getPaddingRight(), v.getPaddingBottom()+2);
			holder = new ViewHolder();
			holder.text2 = (TextView)v.findViewWithTag("tweet_tweet");
			v.setTag(holder);
		} else {
			// Recycled rows already carry their holder, so no view search is needed.
			holder = (ViewHolder)v.getTag();
		}
		TweetItem item = this.getItem(pos);
		// TweetItem.getTweet parses on first use and returns the message without the bracketed
		// player prefix or the battle hash tag.
		holder.text2.setText(item.getTweet());
		return v;
	}
	
	/**
	 * Returns the parsed message for the row at pos, running the parse again on every call.
	 */
	public String getTweet(int pos){
		TweetItem item = this.getItem(pos);
		return item.getText();
	}
}
