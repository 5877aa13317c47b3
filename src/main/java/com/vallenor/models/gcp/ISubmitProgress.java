/*
 * Callback that receives an integer progress level from its caller.
 */
package com.vallenor.models.gcp;

public interface ISubmitProgress 
{
    public void setProgress(int level);
}
