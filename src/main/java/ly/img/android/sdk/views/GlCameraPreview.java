/*
 * Shows the camera preview in a GL texture view through a PreviewRenderer, redrawing only when
 * asked. Once the surface reports ready, startPreview queries GPU texture and renderbuffer limits
 * on the GL thread the first time, passes them to the shared Cam, then through the UI thread
 * requests a layout and queues binding the camera to the renderer. Filter changes and surface
 * release are also queued to the GL thread, so renderer and camera calls run there.
 */
package ly.img.android.sdk.views;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import ly.img.android.acs.Cam;
import ly.img.android.acs.CamView;
import ly.img.android.sdk.gles.DefaultConfigChooser;
import ly.img.android.sdk.gles.DefaultContextFactory;
import ly.img.android.sdk.gles.GlTextureView;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.renderer.PreviewRenderer;

public class GlCameraPreview extends GlTextureView implements CamView.Preview, PreviewRenderer.RendererCallback {

    /**
     * Passed to bindCamera on every update.
     */
    final boolean previewEnabled = true;
    protected final PreviewRenderer renderer;
    /**
     * Shared Cam singleton; receives GL limits, the renderer binding and surface release.
     */
    private final Cam cam = Cam.getInstance();
    /**
     * Zero means the GL limits have not been queried yet.
     */
    private int maxTextureSize;
    private int maxRenderbufferSize;
    /**
     * startPreview does nothing until onSurfaceReady sets this.
     */
    private boolean surfaceReady = false;


    public GlCameraPreview(Context context) {
        this(context, null);
    }

    public GlCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both the config chooser and the context factory are built with 2.
        setEGLConfigChooser(new DefaultConfigChooser(false, 2));
        setEGLContextFactory(new DefaultContextFactory(2));

        renderer = new PreviewRenderer(context, this);

        setRenderer(renderer);
        // Frames are drawn only when a render is requested, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public AbstractConfig.ImageFilterInterface getFilter() {
        return renderer.getFilter();
    }

    public synchronized void setFilter( final AbstractConfig.ImageFilterInterface filter) {
        // Queued so the renderer's filter changes on the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setFilter(filter);
            }
        });
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {

    }

    @Override
    public synchronized void startPreview() {
        // Calls made before the surface is ready are dropped; onSurfaceReady calls this again once
        // it is.
        if (surfaceReady) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (maxTextureSize == 0) {
                        // One single-element array is reused for both queries.
                        int[] ia = new int[1];
                        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, ia, 0);
                        maxTextureSize = ia[0];

                        GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, ia, 0);
                        maxRenderbufferSize = ia[0];
                        cam.setGlLimits(maxTextureSize, maxRenderbufferSize);
                    }
                    updateRenderer();
                }
            });
        }
    }

    @Override
    public synchronized void stopPreview() {
    }

    @Override
    public synchronized void onSurfaceReady() {
        surfaceReady = true;
        startPreview();
    }

    private synchronized void updateRenderer() {
        // requestLayout runs on the UI thread, then the camera binding is queued back onto the GL
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                queueEvent(new Runnable() {
                    public void run() {
                        renderer.bindCamera(cam, previewEnabled);
                    }
                });
            }
        });
    }

    @Override
    public synchronized void onSurfaceReleased() {
        // Releasing the camera surface is queued onto the GL thread.
        queueEvent(new Runnable() {
            public void run() {
                cam.releaseSurface();
            }
        });
    }
}
