/*
 * Drives the device's default camera for preview and still photos. Each preview frame goes to
 * CppCom.cameraImage and each JPEG to CppCom.cameraImageJPEG. activate opens the camera, picks
 * preview and picture sizes within maxPreviewRes and maxImageRes, can turn on the torch, and
 * starts the preview on the holder of the given SurfaceView; deactivate stops and releases it. The
 * activated flag gates frame delivery and photos, and pause and resume use it to restore the
 * camera. Changing either size limit while the camera is active restarts it so the new limit takes
 * effect.
 */
package com.dalmelia.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class camera extends ViewGroup implements SurfaceHolder.Callback  {
	
    private Context context;
	private SurfaceView surface;
	private SurfaceHolder surfaceHolder;
	private boolean activated = false;
	private boolean resumeActivated = false;
	private Camera cam = null;
	private Camera.PreviewCallback previewCallback = null;
	private boolean flash = false;
	/**
	 * Caps in pixels on both width and height of the picture and preview sizes. With the default
	 * picture cap, the largest supported size wins.
	 */
	private int maxImageRes = Integer.MAX_VALUE;
	private int maxPreviewRes = 320;
	
	/**
	 * Opens the default camera and releases it at once. Returns false when opening throws or
	 * yields null.
	 */
	static public boolean isCameraAvailable()
	{
		boolean ret;
		try
		{
			Camera c = Camera.open();
			if(c==null)
				return false;
			c.release();
			ret = true;
		}
		catch (Exception e)
		{
			ret = false;
		}
		return ret;
	}
	
	public void setMaxImageRes(int res)
	{
		maxImageRes = res;
		if(cam != null && activated)
		{
			deactivate();
			activate(flash);
		}
	}
	
	
	public void setMaxPreviewRes(int res)
	{
		maxPreviewRes = res;
		if(cam != null && activated)
		{
			deactivate();
			activate(flash);
		}
	}
	
   
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    }
	

	/**
	 * Registers itself for the holder's callbacks, which are all empty here.
	 */
	public camera(Context _context, SurfaceView _surface) 
    {
        super(_context);
    	context = _context;
        surface = _surface;
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(this);
    }
	
	
	/**
	 * Any previous camera is released first, so repeated calls do not hold the device twice.
	 * useFlash requests the torch.
	 */
	public void activate(boolean useFlash)
	{		
		deactivate();
		Log.d("logging", "camera activated (java) flash:" + useFlash);
		
        try
		{
        	cam = Camera.open();
		}
		catch (Exception e)
		{
			activated = false;
			helper.showInfoPopup("Can not connect open camera service. Restart app or reboot your device!", context, true);
			return;
		}
        // Without a back-facing camera open() gives null, and the camera stays off.
        if(cam == null)
        	return;
        activated = true;
        
        flash = useFlash;
        
        // Frames that arrive after deactivate has cleared activated are dropped. The size is read
        // from the camera on each frame, so it matches the parameters set below.
        previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera cam) 
        {            
        	if(activated == false)
        		return;
        	
        	Camera.Size resolution = cam.getParameters().getPreviewSize();
			CppCom.cameraImage(data, resolution.width, resolution.height, true);
        } };
        
        try {
			cam.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        cam.setPreviewCallback(previewCallback);
        // Rotates the displayed preview by 180 degrees; the frame bytes given to the callback are
        // not rotated.
        cam.setDisplayOrientation(180);
	
        Camera.Parameters params = cam.getParameters();
        Camera.Size bestPreviewSize = getBestCameraSize(params.getSupportedPreviewSizes(), maxPreviewRes);
        Camera.Size bestPictureSize = getBestCameraSize(params.getSupportedPictureSizes(), maxImageRes);
        params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        params.setPictureSize(bestPictureSize.width, bestPictureSize.height);
        cam.setParameters(params);

        // The torch is set only when it was requested and the device reports a flash feature;
        // otherwise the flash request has no effect.
        boolean hasFlash = (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));

		if(flash && hasFlash)
        {
            Parameters params2 = cam.getParameters();
            params2.setFlashMode(Parameters.FLASH_MODE_TORCH);
            cam.setParameters(params2);
        }
        
        if(cam != null) 
		{
			requestLayout();
			try {
				cam.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			cam.startPreview();
			activated = true;
		}
		else
		{
			activated = false;
		}
	}
	
	
	public void deactivate()
	{
		activated = false;
		
        if(cam != null) 
        {
            cam.stopPreview();
            // Clears the callback before release so that no frame reaches a released camera.
            cam.setPreviewCallback(null);
            cam.release();
        }
        cam = null;
	}
	
	
	public void takePhoto()
	{
		if(activated == false || cam == null)
			return;
        
		PictureCallback mPicture = new PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (data != null) {                    
					Camera.Size resolution = camera.getParameters().getPictureSize();
					CppCom.cameraImageJPEG(data, resolution.width, resolution.height, false);
					// Taking a picture stops the preview, so the preview is restarted after the
					// JPEG has been handed over.
					camera.startPreview();
			    } else {
			    	Log.d("logging", "java error: can not take photo (byteLen=0)");
			    }
			} 
		};
		cam.takePicture(null, null, mPicture);
	}
    
    
    public void pause()
    {
        // Remembers whether the camera was running, so resume reopens it only in that case, with
        // the last flash setting.
        resumeActivated = activated;
        if(activated)
            deactivate();
    }
    
    
    public void resume()
    {
        if(resumeActivated)
            activate(flash);
    }

 
    public void surfaceCreated(SurfaceHolder holder) 
    {
    }

      
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) 
    {
    }


    public void surfaceDestroyed(SurfaceHolder holder) { }
    
    
    /**
     * Sorts the given list in place, ascending by width, then height. Returns the last size whose
     * width and height both fit within maxRes, or the smallest size if none fits. Example: 176x144,
     * 320x240 and 640x480 with maxRes 320 give 320x240.
     */
    Size getBestCameraSize(List<Camera.Size> sizes, int maxRes)
	{
		// Sorts by width, then height, so the loop below walks the sizes from smallest up.
		Collections.sort(sizes, new Comparator<Camera.Size>() {
		    public int compare(Size a, Size b) {
		    	if(a.width < b.width || (a.width == b.width && a.height < b.height))
		    		return -1;
		    	else if(a.width == b.width && a.height == b.height)
		    		return 0;
		    	else
		    		return 1;
		    }
		});
		
		Camera.Size sizeRet = sizes.get(0); //use lowest as default fallback
		for (Camera.Size size : sizes) {
			// Stops at the first size that is too large in either dimension. With maxRes
			// Integer.MAX_VALUE no size is too large, and the largest is kept. An empty list makes
			// sizes.get(0) throw.
			if(size.width > maxRes || size.height > maxRes) 
				break;
			sizeRet = size;
		}
		return sizeRet;
	}
}
