/*
 * Renders I420 YUV frames onto a GLSurfaceView with OpenGL ES 2.0, converting them to RGB in a
 * fragment shader and supporting zoom and pan. writeSample copies one frame's three planes into
 * direct buffers held by the renderer. onDrawFrame uploads those buffers as three luminance
 * textures on every frame and draws a screen quad through the program that onSurfaceCreated
 * builds. ctrl turns a JSON "render.zoom" request into a source and a destination rectangle, which
 * draw passes to the shaders as uniforms. The callback fires after the surface is created and
 * after each resize.
 */
package com.fenletro.media;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.fenletro.util.MLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class MRender implements GLSurfaceView.Renderer
{
    /**
     * Asks for an ES 2.0 context on the view, which GLSurfaceView only accepts before a renderer
     * is set, so the caller must build this object before passing it to view.setRenderer; the
     * constructor does not register itself.
     */
    public MRender(GLSurfaceView view, Callback callback)
    {
        view.setEGLContextClientVersion(2);
        mCallback = callback;
    }

    /**
     * Number of luma bytes in the current frame (width * height); each chroma plane holds a
     * quarter of it.
     */
    private int byteCount;
    /**
     * Four corners of the full clip-space square, four floats each; the shader reads only x and y
     * into its vec2 attribute.
     */
    final float[] positionBufferData =
    {
        -1.0f,-1.0f, 0.0f, 1.0f,
         1.0f,-1.0f, 0.0f, 1.0f,
        -1.0f, 1.0f, 0.0f, 1.0f,
         1.0f, 1.0f, 0.0f, 1.0f,
    };

    /**
     * Indices drawn as a triangle strip: (-1,-1),(1,-1),(-1,1) and then (1,-1),(-1,1),(1,1) form
     * two triangles covering the quad.
     */
    final byte[] elementBufferData =
    {
        0,1,2,3,
    };

    /**
     * scrRange places the quad as a fraction of the viewport, e.g. (0.25,0.25,0.5,0.5) maps corner
     * -1 to 0.5-1 = -0.5 and corner 1 to 0.5+1-1 = 0.5. texRange picks the texture region, so
     * corners map to texRange.xy and texRange.xy + texRange.zw.
     */
    final String yuvvertexGLSL =
            "attribute highp vec2 position;\n" +
                    "uniform highp vec4 scrRange;\n" +
                    "uniform highp vec4 texRange;\n" +
                    "varying highp vec2 texCoord;\n" +
                    "void main(void)\n" +
                    "{\n" +
                    "    gl_Position = vec4(\n" +
                    "                       (\n" +
                    "                           (vec2(scrRange.x, scrRange.y) * vec2(2.0, 2.0)) \n" +
                    "                           + ((position + vec2(1.0, 1.0)) * vec2(scrRange.z, scrRange.w)) \n" +
                    "                           - vec2(1.0, 1.0)\n" +
                    "                        )," +
                    "                       0.0, 1.0);\n" +
                    "    texCoord = (vec2(texRange.x, texRange.y) \n" +
                    "               + (\n" +
                    "                   (vec2(0.5, 0.5) + (position * vec2(0.5, 0.5))) \n" +
                    "                   * vec2(texRange.z, texRange.w)\n" +
                    "                  )\n" +
                    "               );\n" +
                    "}\n";

    /**
     * Samples the three planes at the same coordinate. Luma is offset and scaled, both chroma
     * values are centred on zero, and the matrix then mixes the three into RGB.
     */
    final String yuvFragmentGLSL =
        "uniform sampler2D texturesY;\n" +
        "uniform sampler2D texturesU;\n" +
        "uniform sampler2D texturesV;\n" +
        "varying highp vec2 texCoord;\n" +
        "precision highp float;\n" +
        "void main()\n" +
        "{\n" +
        "float y = texture2D(texturesY, texCoord).r;\n" +
        "float u = texture2D(texturesU, texCoord).r;\n" +
        "float v = texture2D(texturesV, texCoord).r;\n" +
        "highp vec3 yuv = vec3((y - 0.0625) * 1.1643, u - 0.5, v - 0.5); \n" +
        "highp vec3 rgb = yuv \n" +
        "                   * mat3( 1.0,  0.0,      1.28033,\n" +
        "                           1.0, -0.21482, -0.38059,\n" +
        "                           1.0,  2.017,   0.0);\n" +
        "gl_FragColor = vec4(rgb, 1.0);\n" +
        "gl_FragColor = vec4(rgb, 1.0);\n" +
        "}\n";

    // shader data
    int vertexShader        = 0;
    /**
     * GL object names and shader variable locations, valid only inside the GL context that created
     * them.
     */
    int yuvFragmentShader   = 0;
    int programHandle       = 0;
    /**
     * Texture names made in onSurfaceCreated; draw binds them to units 0, 1 and 2 for Y, U and V.
     */
    int textureY            = 0;
    int textureU            = 0;
    int textureV            = 0;
    int textureYSlot        = 0;
    int textureUSlot        = 0;
    int textureVSlot        = 0;
    int scrRangeSlot        = 0;
    int texRangeSlot        = 0;
    int positionSlot        = 0;
    /**
     * Direct buffers in native byte order, which GL reads as client-side arrays during
     * glVertexAttribPointer and glDrawElements.
     */
    FloatBuffer positionBuffer         = null;
    ByteBuffer  elementBuffer          = null;

    // create shader
    public static int compileShader(final String sharderText, final int sharderType)
    {
        // Returns 0 if the shader object cannot be created or the source fails to compile; the
        // info log is printed and the failed object is deleted first.
        int sharderHandle = GLES20.glCreateShader(sharderType);

        if (sharderHandle != 0)
        {
            final int[] compileResult = new int[1];
            GLES20.glShaderSource(sharderHandle, sharderText);
            GLES20.glCompileShader(sharderHandle);

            GLES20.glGetShaderiv(sharderHandle, GLES20.GL_COMPILE_STATUS, compileResult, 0);
            if (compileResult[0] == 0)
            {
                String msg = GLES20.glGetShaderInfoLog(sharderHandle);
                Log.e("compileShader", "compile shader err:" + msg);
                GLES20.glDeleteShader(sharderHandle);
                sharderHandle = 0;
            }
        }

        return sharderHandle;
    }

    /**
     * Compile errors are only logged, so a failed shader handle of 0 is still attached and
     * reported through the link status. On link failure every object is released and -1 returned.
     * Locations are looked up only after a successful link.
     */
    public long createShaders()
    {
        final int[] linkResult = new int[1];

        // compile shader
        vertexShader = compileShader(yuvvertexGLSL, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0)
            Log.e("createShaders", "failed when compileShader(vertex)");
        yuvFragmentShader = compileShader(yuvFragmentGLSL, GLES20.GL_FRAGMENT_SHADER);
        if (yuvFragmentShader == 0)
            Log.e("createShaders", "failed when compileShader(fragment)");

        // link shader to program
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, yuvFragmentShader);
        GLES20.glLinkProgram(programHandle);

        // check link state
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkResult, 0);
        if (linkResult[0] == 0)
        {
            String msg = GLES20.glGetProgramInfoLog(programHandle);
            Log.e("createShaders", "link program err:" + msg);
            destroyShaders();
            return -1;
        }

        // get vars' handle to params
        scrRangeSlot    = GLES20.glGetUniformLocation(programHandle, "scrRange");
        // A name the linker dropped yields location -1, and GL ignores uniform calls made with -1.
        texRangeSlot    = GLES20.glGetUniformLocation(programHandle, "texRange");
        textureYSlot    = GLES20.glGetUniformLocation(programHandle, "texturesY");
        textureUSlot    = GLES20.glGetUniformLocation(programHandle, "texturesU");
        textureVSlot    = GLES20.glGetUniformLocation(programHandle, "texturesV");
        positionSlot    = GLES20.glGetAttribLocation(programHandle, "position");

        return 0;
    }

    /**
     * The program and both shaders are zeroed after deletion, so repeated calls, or a call after a
     * partial createShaders, are harmless. Shaders are detached before the program is deleted.
     */
    public long destroyShaders()
    {
        if (programHandle != 0)
        {
            GLES20.glDetachShader(programHandle, yuvFragmentShader);
            GLES20.glDetachShader(programHandle, vertexShader);
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }

        if (yuvFragmentShader != 0)
        {
            GLES20.glDeleteShader(yuvFragmentShader);
            yuvFragmentShader = 0;
        }

        if (vertexShader != 0)
        {
            GLES20.glDeleteShader(vertexShader);
            vertexShader = 0;
        }

        return 0;
    }

    /**
     * Acts on whichever texture unit the caller made active; draw selects the unit first. The
     * linear filters without mipmaps and clamp-to-edge wrapping keep textures of any size complete
     * under ES 2.0.
     */
    public int loadTexture(int textureID, int width, int height, Buffer data)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        //设置超出texture图像部分的渲染方法（坐标中0->1为正常，超出部分按照下面的规则渲染）
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE); // CLAMP: 两个坐标都限定在[0,1]范围内
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // load texture to shader
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Unpack alignment 1 lets rows of any width be read without padding, e.g. a 90-pixel
        // chroma row. Each call reallocates the texture storage and uploads the whole plane.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        return 0;
    }

    /**
     * Copies the constant vertex and index arrays into direct buffers, then rewinds them so GL
     * reads from the first element.
     */
    public int loadVBOs()
    {
        // position vertex buffer
        positionBuffer = ByteBuffer.allocateDirect(positionBufferData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        positionBuffer.put(positionBufferData).position(0);

        // element buffer
        elementBuffer = ByteBuffer.allocateDirect(elementBufferData.length * 4);
        elementBuffer.put(elementBufferData).position(0);

        return 0;
    }

    /**
     * Only drops the references; draw needs loadVBOs to run again before it can use them.
     */
    public int unloadVBOs()
    {
        if (positionBuffer != null)
            positionBuffer = null;
        if (elementBuffer != null)
            elementBuffer = null;

        return 0;
    }

    /**
     * Expects I420 planes for a buw x buh frame, with U and V each (buw/2) x (buh/2). The zoom
     * fields are read on every call, so a change made through ctrl shows on the next frame.
     */
    public int draw(ByteBuffer yBuffer,ByteBuffer uBuffer,ByteBuffer vBuffer,int buw,int buh)
    {
        // clear background
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The colour set here is used by the next frame's glClear.
        GLES20.glClearColor(0, 0, 0, 1.0f);

        // set shader using program
        GLES20.glUseProgram(programHandle);

        //////////////////////////
        // use shaders
        //////////////////////////
        // set zoom pos&size to shader.
        GLES20.glUniform4f(scrRangeSlot, mZoomDstX, mZoomDstY, mZoomDstWidth, mZoomDstHeight);
        GLES20.glUniform4f(texRangeSlot, mZoomSrcX, mZoomSrcY, mZoomSrcWidth, mZoomSrcHeight);

        // Y
        yBuffer.position(0);
        // Each plane is rewound before upload, because GL reads from the buffer's current
        // position.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        loadTexture(textureY, buw, buh, yBuffer);

        // U
        uBuffer.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        loadTexture(textureU, buw/2, buh/2, uBuffer);

        // V
        vBuffer.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        loadTexture(textureV, buw/2, buh/2, vBuffer);

        // Sampler values must match the units chosen above: 0 for Y, 1 for U and 2 for V.
        GLES20.glUniform1i(textureYSlot, 0);
        GLES20.glUniform1i(textureUSlot, 1);
        GLES20.glUniform1i(textureVSlot, 2);

        // draw output
        positionBuffer.position(0);
        // Size 4 with stride 0 steps four floats per vertex, matching positionBufferData.
        GLES20.glEnableVertexAttribArray(positionSlot);
        GLES20.glVertexAttribPointer(positionSlot, 4, GLES20.GL_FLOAT, false, 0, positionBuffer);

        elementBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, elementBufferData.length, GLES20.GL_UNSIGNED_BYTE, elementBuffer);

        // disable vertex
        GLES20.glDisableVertexAttribArray(positionSlot);

        return 0;
    }

    ////////////////////////////////////
    // GLSurfaceView.Renderer Interfaces
    ////////////////////////////////////


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Runs when the GL context is created or recreated. Every earlier texture, program and
        // location is then invalid, so all of them are made again here.
        GLES20.glClearColor(0f, 0f, 0f, 1f);

        // create render buffer
        int[] textureIDs = new int[3];
        GLES20.glGenTextures(3, textureIDs, 0);
        textureY = textureIDs[0];
        textureU = textureIDs[1];
        textureV = textureIDs[2];

        createShaders();
        loadVBOs();
        // Tells the owner that render setup is done, the same hook used after a resize.
        mCallback.onRenderSizeChange();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Nothing is drawn until writeSample has stored a frame; after that, the last frame stored
        // is drawn again on every callback.
        if (mWidth != 0 && mHeight != 0 && mYByteBuffer != null && mUByteBuffer != null && mVByteBuffer != null)
            draw(mYByteBuffer, mUByteBuffer, mVByteBuffer, mWidth, mHeight);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport covers the whole surface, so the shader's 0..1 screen ranges are fractions
        // of the full view.
        GLES20.glViewport(0, 0, width, height);

        mCallback.onRenderSizeChange();
    }

    // copies one I420 frame into the Y, U and V planes
    int writeSample(int chl_id, byte[] buf, int width, int height)
    {
        // Returns -1 on zero size, null or empty input, or a buffer too short for the planes.
        // Buffers are reallocated only when the size changes. For 640x480: byteCount = 307200, U
        // is read from offset 307200, V from 384000, and buf needs at least 460800 bytes. chl_id
        // is not read.
        int result = -1;
        if(width==0||height==0){
            MLog.e( "invalid param");
        }else if(buf==null||buf.length==0){
            MLog.e( "invalid buf");
        }else {
            if (width != mWidth || height != mHeight) {
                mWidth = width;
                mHeight = height;

                byteCount = mWidth * mHeight;
                mYByteBuffer = ByteBuffer.allocateDirect(byteCount);
                mUByteBuffer = ByteBuffer.allocateDirect(byteCount / 4);
                mVByteBuffer = ByteBuffer.allocateDirect(byteCount / 4);
            }

            // The 1.5 factor is one luma plane plus two quarter-size chroma planes.
            if (byteCount * 1.5 <= buf.length) {
                result = 0;
                if (mYByteBuffer != null) {
                    mYByteBuffer.position(0);
                    // The limit is reset before each put because draw's reads may have moved the
                    // position.
                    mYByteBuffer.limit(byteCount);
                    mYByteBuffer.put(buf, 0, byteCount);
                    mYByteBuffer.position(0);
                }

                if (mUByteBuffer != null) {
                    mUByteBuffer.position(0);
                    mUByteBuffer.limit(byteCount / 4);
                    mUByteBuffer.put(buf, byteCount, byteCount / 4);
                    mUByteBuffer.position(0);
                }

                if (mVByteBuffer != null) {
                    mVByteBuffer.position(0);
                    mVByteBuffer.limit(byteCount / 4);
                    mVByteBuffer.put(buf, byteCount * 5 / 4, byteCount / 4);
                    mVByteBuffer.position(0);
                }
            } else {
                MLog.e("Err:param > buf.length:" + "mWidth=" + mWidth + ";mHeight=" + mHeight + ";buf.length=" + buf.length);
            }
        }

        return result;
    }

    /**
     * Frame size and plane buffers written by writeSample and read by onDrawFrame.
     */
    int    mWidth            = 0;
    int    mHeight           = 0;
    ByteBuffer    mYByteBuffer      = null;
    ByteBuffer    mUByteBuffer      = null;
    ByteBuffer    mVByteBuffer      = null;

    /**
     * Texture region sampled, in 0..1 texture units; (0,0,1,1) means the whole frame.
     */
    float mZoomSrcX            = 0.0f;
    float mZoomSrcY            = 0.0f;
    float mZoomSrcWidth     = 1.0f;
    float mZoomSrcHeight    = 1.0f;

    /**
     * Screen region drawn into, as fractions of the viewport; (0,0,1,1) means the full view.
     */
    float mZoomDstX            = 0.0f;
    float mZoomDstY            = 0.0f;
    float mZoomDstWidth        = 1.0f;
    float mZoomDstHeight    = 1.0f;

    Callback mCallback = null;
    interface Callback
    {
        void onRenderSizeChange();
    }

    /**
     * Only "render.zoom" is handled; any other method changes nothing and returns 0. Returns -2 if
     * params is not valid JSON, -1 if any position was clamped to a boundary, and 0 otherwise.
     */
    public int ctrl(String method, String params)
    {
        MLog.i("ctrl( method: " + method + ", params: " + params + " )");
        int result = 0;
        if (method.equals("render.zoom"))
        {
            // Defaults used when a key is missing. ZoomValue 1 resets the zoom, and negative
            // zoomX/zoomY mean no explicit position, so the move or centring branch is used.
            double iZoomValue         = 1.0;
            double zoomX            = -1.0;
            double zoomY            = -1.0;
            double moveX            = 0.0;
            double moveY            = 0.0;
            int	   screenOrientation   = 0;

            try
            {
                JSONObject jObject = new JSONObject( params );

                if( jObject.has( "ZoomValue" ) ) {
                    iZoomValue = jObject.getDouble( "ZoomValue" );
                }

                if( jObject.has( "zoomX" ) ) {
                    zoomX = jObject.getDouble( "zoomX" );
                }

                if( jObject.has( "zoomY" ) ) {
                    zoomY = jObject.getDouble( "zoomY" );
                }

                if( jObject.has( "moveX" ) ) {
                    moveX = jObject.getDouble( "moveX" );
                }

                if( jObject.has( "moveY" ) ) {
                    moveY = jObject.getDouble( "moveY" );
                }

                if( jObject.has( "screenOrientation" ) ) {
                    screenOrientation = jObject.getInt( "screenOrientation" );
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -2;
            }

            // A ZoomValue of zero or less leaves every field unchanged.
            if( iZoomValue > 0 )
            {
                // Magnify by cropping the texture. For ZoomValue 2 the source is 0.5 wide; with no
                // position and no move it is centred at (0.25, 0.25).
                if( iZoomValue > 1 )
                {
                    mZoomSrcWidth   = (float)(1.0 / iZoomValue);
                    mZoomSrcHeight  = (float)(1.0 / iZoomValue);

                    if( zoomX >= 0.0f && zoomY >= 0.0f)
                    {
                        mZoomSrcX = (float)zoomX;
                        mZoomSrcY = (float)zoomY;
                    }
                    else
                    {
                        if( moveX == 0.0f && moveY == 0.0f)
                        {
                            mZoomSrcX = (1.0f - mZoomSrcWidth) / 2.0f;
                            mZoomSrcY = (1.0f - mZoomSrcHeight) / 2.0f;
                        }
                        else
                        {
                            // Panning adds to the previous origin, subtracting moveX but adding
                            // moveY; e.g. from 0.25 with moveX 0.3 the origin becomes -0.05, which
                            // the checks below clamp to 0.
                            mZoomSrcX -= moveX;
                            mZoomSrcY += moveY;

                            // For screenOrientation 0 with a vertical move, Y is held between the
                            // fixed bounds before the general 0..1 clamp runs.
                            if (screenOrientation == 0 && moveY != 0.0f) {
                                float yPos = mZoomSrcY;
                                float yBoundaryBottom = (float) 0.34179688;
                                float yBoundaryTop = (float) 0.65820312;

                                if (yPos <= yBoundaryBottom) {
                                    mZoomSrcY = yBoundaryBottom;
                                    result = -1;
                                }
                                if (mZoomSrcY + mZoomSrcHeight >=  yBoundaryTop){
                                    mZoomSrcY = yBoundaryTop - mZoomSrcHeight;
                                    result = -1;
                                }
                            }
                        }
                    }

                    // 屏幕边界检查
                    if (  mZoomSrcX >= (1.0f - mZoomSrcWidth)) {
                        mZoomSrcX = 1.0f - mZoomSrcWidth;
                        result = -1;
                    }

                    if ( mZoomSrcX <= 0.0f) {
                        mZoomSrcX = 0.0f;
                        result = -1;
                    }

                    if ( mZoomSrcY >= (1.0f - mZoomSrcHeight)) {
                        mZoomSrcY = 1.0f - mZoomSrcHeight;
                        result = -1;
                    }

                    if ( mZoomSrcY <= 0.0f) {
                        mZoomSrcY = 0.0f;
                        result = -1;
                    }


                    // Magnifying always draws over the full viewport.
                    mZoomDstWidth   = 1.0f;
                    mZoomDstHeight  = 1.0f;
                    mZoomDstX       = 0.0f;
                    mZoomDstY       = 0.0f;
                }
                else if( iZoomValue < 1 )
                {
                    // Shrink by drawing into a smaller screen area; ZoomValue 0.5 centred gives
                    // destination (0.25, 0.25, 0.5, 0.5), i.e. the central half of the view in
                    // each direction.
                    mZoomDstWidth   = (float)iZoomValue;
                    mZoomDstHeight  = (float)iZoomValue;

                    if( zoomX >= 0.0f && zoomY >= 0.0f)
                    {
                        mZoomDstX = (float)zoomX;
                        mZoomDstY = (float)zoomY;
                    }
                    else
                    {
                        if( moveX == 0.0f && moveY == 0.0f)
                        {
                            mZoomDstX = (1.0f - mZoomDstWidth) / 2.0f;
                            mZoomDstY = (1.0f - mZoomDstHeight) / 2.0f;
                        }
                        else
                        {
                            // Same accumulation and signs as in the magnify branch, but applied to
                            // the destination origin.
                            mZoomDstX  -= moveX;
                            mZoomDstY  += moveY;

                            if (screenOrientation == 0 && moveY != 0.0f) {
                                float yPos = mZoomDstY;
                                float yBoundaryBottom = (float) 0.34179688;
                                float yBoundaryTop = (float) 0.65820312;

                                if (yPos <= yBoundaryBottom) {
                                    mZoomDstY = yBoundaryBottom;
                                    result = -1;
                                }
                                if (mZoomDstY + mZoomDstHeight >= yBoundaryTop) {
                                    mZoomDstY = yBoundaryTop - mZoomDstHeight;
                                    result = -1;
                                }
                            }
                        }
                    }

                    // 屏幕边界检查
                    if (  mZoomDstX >= (1.0f - mZoomDstWidth)) {
                        mZoomDstX = 1.0f - mZoomDstWidth;
                        result = -1;
                    }

                    if ( mZoomDstX <= 0.0f) {
                        mZoomDstX = 0.0f;
                        result = -1;
                    }

                    if ( mZoomDstY >= (1.0f - mZoomDstHeight)) {
                        mZoomDstY = 1.0f - mZoomDstHeight;
                        result = -1;
                    }

                    if ( mZoomDstY <= 0.0f) {
                        mZoomDstY = 0.0f;
                        result = -1;
                    }

                    // Shrinking always samples the whole frame.
                    mZoomSrcWidth   = 1.0f;
                    mZoomSrcHeight  = 1.0f;
                    mZoomSrcX       = 0.0f;
                    mZoomSrcY       = 0.0f;
                }
                else
                {
                    // ZoomValue exactly 1, including a request with no ZoomValue key, restores the
                    // full frame on the full view.
                    mZoomDstWidth   = 1.0f;
                    mZoomDstHeight  = 1.0f;
                    mZoomDstX       = 0.0f;
                    mZoomDstY       = 0.0f;

                    mZoomSrcWidth   = 1.0f;
                    mZoomSrcHeight  = 1.0f;
                    mZoomSrcX       = 0.0f;
                    mZoomSrcY       = 0.0f;
                }
            }
        }
        return result;
    }
}
