package com.rennolix.sp;

/**
 * Lifecycle hooks shared by lock screen components for setup and teardown.
 */
public interface MediaControl {
    public void initViews();
    
    public void registerComponent();
    
    public void unregisterComponent();
    
    public void connectMediaService();
    
}
