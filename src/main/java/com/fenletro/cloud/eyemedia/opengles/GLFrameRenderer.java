package com.fenletro.cloud.eyemedia.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the fisheye screen. The screen puts each I420 frame into mRgbRes[14] and sets the
 * view modes and angles in the statics below; the handles belong to the fisheye library. Without
 * dewarping, the frame is drawn whole and plain: its luma plane as a grey picture.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    public static class RgbRes {
        public byte[] rgb;
        public int width;
        public int height;
    }

    public static RgbRes[] mRgbRes = new RgbRes[15];
    static {
        for (int i = 0; i < mRgbRes.length; i++) {
            mRgbRes[i] = new RgbRes();
        }
    }
    public static int hWin = 0;
    public static int hBuffer = 0;
    public static int[] hWinMixMode = new int[4];
    public static int[] hBufferMixMode = new int[4];
    public static int displayMode = 0;
    public static int eyeMode = 0;
    public static boolean bMixMode = false;
    public static boolean isChooseMix = false;
    public static boolean reCreate = false;
    public static float vDegrees = 0.0f;
    public static float hDegrees = 0.0f;
    public static float hOffset = 0.0f;
    public static float depth = 0.0f;
    public static float[] hEyeDegrees = new float[4];

    static final String VERTEX = "attribute vec2 pos;\nvarying vec2 tex;\n"
            + "void main() { tex = vec2(pos.x + 1.0, 1.0 - pos.y) * 0.5; gl_Position = vec4(pos, 0.0, 1.0); }\n";
    static final String FRAGMENT = "precision mediump float;\nuniform sampler2D y;\nvarying vec2 tex;\n"
            + "void main() { float l = texture2D(y, tex).r; gl_FragColor = vec4(l, l, l, 1.0); }\n";

    int mProgram = 0;
    int mTexture = 0;
    FloatBuffer mQuad;

    public GLFrameRenderer(Context context, GLFrameSurface surface, DisplayMetrics dm) {
        mQuad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(new float[] {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}).position(0);
    }

    /**
     * Drops the frame, so nothing is drawn until the next one comes.
     */
    public static void stopRenderer() {
        mRgbRes[14].rgb = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(mProgram, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(mProgram);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTexture = textures[0];
    }

    static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        RgbRes frame = mRgbRes[14];
        byte[] data = frame.rgb;
        int width = frame.width;
        int height = frame.height;
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, 0, width * height));
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "y"), 0);
        int pos = GLES20.glGetAttribLocation(mProgram, "pos");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
    }
}
