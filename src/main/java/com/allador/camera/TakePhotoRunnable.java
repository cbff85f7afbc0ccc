package com.allador.camera;

/**
 * MCamera posts this one second after the preview starts, to take a single shot.
 */
final class TakePhotoRunnable implements Runnable {

	TakePhotoRunnable(MCamera camera) {
        this.camera = camera;
    }

	@Override
	public void run() 
	{
		camera.takePhoto();    
	}

    private final MCamera camera;

}
