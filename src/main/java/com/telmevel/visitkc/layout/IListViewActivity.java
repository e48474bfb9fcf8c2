package com.telmevel.visitkc.layout;

/**
 * Implemented by screens that show a list, so the list data can be (re)loaded through a common
 * call.
 */
public interface IListViewActivity
{
  /**
   * Loads the data for the list.
   */
  public void loadListData();
}
