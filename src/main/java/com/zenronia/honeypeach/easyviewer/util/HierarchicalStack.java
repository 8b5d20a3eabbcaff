/*
 * Wraps a java.util.Stack where index 0 is the root level and the top is the current level. The
 * downTo methods pop levels and return the new top, or null when no such level exists.
 */
package com.zenronia.honeypeach.easyviewer.util;

import java.util.Stack;

/**
 * 按层级管理对象的栈
 */
public class HierarchicalStack 
{
	private Stack<Object> stack;
	
	public HierarchicalStack()
	{
		this.stack = new Stack<Object>();
	}
	
	public Object peek()
	{
		return this.stack.peek();
	}
	
	public Object pop()
	{
		return this.stack.pop();
	}
	
	public Object push(Object obj)
	{
		return this.stack.push(obj);
	}
	
	public boolean empty()
	{
		return this.stack.empty();
	}
	
	public int getLevels()
	{
		return this.stack.size();
	}
	
    /**
     * Pops until only the root remains, so 4 levels become 1 and the root is returned.
     */
    public Object downToRootLevel()
    {
    	if (!this.stack.empty())
    	{
    		while(this.stack.size() > 1)
    		{
        		this.stack.pop();
    		}
    		
    		return this.stack.peek();
    	}
    	else
    	{
    		return null;
    	}
    }
    
    public Object downToPrevLevel()
    {
    	if (!this.stack.empty())
    	{
    		this.stack.pop();
    		// This returns null when the popped item was the root.
    		return this.stack.size() > 0 ? this.stack.peek() : null;
    	}
    	else
    	{
    		return null;
    	}
    }
    
    /**
     * Keeps the root and level 1; with fewer than two levels it returns null without popping.
     */
    public Object downToLevel1()
    {
    	if (this.stack.size() > 1)
    	{
    		while(this.stack.size() > 2)
    		{
        		this.stack.pop();
    		}
    		
    		return this.stack.peek();
    	}
    	else
    	{
    		return null;
    	}
    }
    
    public Object peekLevel0()
    {
    	// Unlike peekLevel, this throws on an empty stack instead of returning null.
    	return this.stack.get(0);
    }

    public Object peekLevel(int level)
    {
    	return (level >= 0 && level < this.stack.size()) ? this.stack.get(level) : null;
    }

    public void clear()
    {
    	this.stack.clear();
    }
}
