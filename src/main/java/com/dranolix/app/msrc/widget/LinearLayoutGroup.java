/*
 * A LinearLayout that makes its Checkable descendants behave as a single-choice group. Every child
 * added through addView is registered. A Checkable child is recorded in order, and a plain
 * ViewGroup is searched recursively for Checkables. Each recorded view gets a click listener that
 * checks it and unchecks all the others. The SelectionListener gets the clicked view's tag only
 * when that view goes from unchecked to checked.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LinearLayoutGroup extends LinearLayout{
	
	private ArrayList checkables = new ArrayList();
	private SelectionListener listener;
	
	public interface SelectionListener{
		public void onChecked(Object obj);
	}
	public LinearLayoutGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void updateCheckState(View checked){
		for(int i = 0 ; i < checkables.size(); i++){
			 Checkable v = (Checkable)checkables.get(i);
			 
			 // Matching is by reference against the clicked view; clicking an already checked view
			 // re-unchecks the others but does not notify the listener.
			 if(v == checked){
				 if(!v.isChecked()){
					 v.setChecked(true);
					 if(listener != null){
						 listener.onChecked(checked.getTag());
					 }
				 }
			 }else{
				 v.setChecked(false);
			 }
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		registerCheckable(child);
	}
	
	
	public void registerCheckable(View v){
		if(v instanceof  Checkable){
			 checkables.add(v);
			 // This replaces any click listener the view already had.
			 v.setOnClickListener(v1 -> updateCheckState(v1));
		}else if(v instanceof ViewGroup){
			registerChildren((ViewGroup)v);
		}
	}
	
	public void registerChildren(ViewGroup v){
		for(int i = 0 ; i < v.getChildCount(); i++){
			View child = v.getChildAt(i);
			registerCheckable(child);
		}
	}
	
	public void setCheckedAt(int i, boolean checked){
		// An index at or past the end is ignored, while a negative one makes ArrayList.get throw.
		// Neither this method nor setAllCheck notifies the listener or enforces single choice.
		if(i < checkables.size()){
			 Checkable cl = ( Checkable)checkables.get(i);
			 cl.setChecked(checked);
		}
	}
	
	public void setAllCheck(boolean check){
		for(int i  = 0 ; i< checkables.size(); i++) {
			 Checkable ci = (Checkable) checkables.get(i);
			ci.setChecked(check);
		}
	}
	
	public void setListener(SelectionListener listener){
		this.listener = listener;
	}
}
