/*
 * Serializable value object for one channel: the id that matches database rows, a display name, an
 * orderId position, a selected flag (1 or 0 as written by ChannelManager), a state and a
 * newFunction flag. The fields are public and can also be reached through getters and setters.
 */
package com.pelribex.dragrid;

import java.io.Serializable;

public class ChannelItem implements Serializable
{
	public int		id;
	public String	name;
	public int		orderId;
	public int		selected;
	/**
	 * Read through getState by SqliteChannelDao.upsertOrRemove, which inserts the item when the
	 * value is 1 and deletes its rows for any other value.
	 */
	public int		state;
	public int		newFunction;
	public ChannelItem()
	{
	}
	public ChannelItem(int id, String name, int orderId, int selected, int state,int newFunction)
	{
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.state = state;
		this.newFunction = newFunction;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getOrderId() {
		return orderId;
	}
	/**
	 * Boxes the int field, so the result is never null.
	 */
	public Integer getSelected() {
		return selected;
	}
	public int getState() {
		return state;
	}
    public int getNewFunction(){
        return newFunction;
    }
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	/**
	 * Unboxes the argument, so passing null throws NullPointerException.
	 */
	public void setSelected(Integer selected) {
		this.selected = selected;
	}
    public void setNewFunction(int newFunction){
        this.newFunction = newFunction;
    }
	@Override
	public String toString()
	{
		// orderId and state are left out of the text.
		return "ChannelItem [id=" + id + ", name=" + name + ", selected="
				+ selected + ", newFunction="+newFunction+"]";
	}
}
