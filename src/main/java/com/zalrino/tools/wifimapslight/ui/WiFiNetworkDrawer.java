/*
 * Draws Wi-Fi measurement spots onto a map bitmap and restores the bitmap to its clean state
 * between redraws. The constructor copies the bitmap's pixels into a memory-mapped temporary file.
 * drawNetworks first copies that snapshot back, then paints an outline ring for every measurement
 * and a colour-coded body for each drawable one. Each spot is composed on a small square overlay
 * bitmap and blitted onto the source bitmap, centred on the measurement point divided by
 * inSampleSize. The display option, selected SSIDs, spot opacity and spot radius are persisted per
 * map in view_prefs.txt, and seek bar moves change opacity or radius depending on listenState
 * before redrawing.
 */
package com.zalrino.tools.wifimapslight.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.model.WiFiMeasurement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class WiFiNetworkDrawer implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Clear mode makes drawn pixels fully transparent; paint switches to it to punch holes in the
     * overlay and is reset to null afterwards so later fills draw normally.
     */
    PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private ImageView mapView;

    /**
     * Used only when the option is SELECTED; add does not check for duplicates, so the list may
     * hold the same SSID twice.
     */
    private List<String> displayedNetworks;
    private DisplayOptions displayOption;
    public enum DisplayOptions
    {
        ALL,
        NONE,
        SELECTED
    }

    /**
     * tryReadPrefsFile compares exactly the first 10 characters of the first prefs line, which is
     * this string's length including the trailing space, and parses values from offset 10.
     */
    public static final String CURRENT_VERSION = "1.0.0.101 ";
    private Context context;
    /**
     * Divisor converting measurement coordinates and radii into pixels of the source bitmap.
     */
    public float inSampleSize;
    int outlineColor;
    /**
     * Added to seek bar progress, so progress 0 gives alpha 32.
     */
    public static final int MIN_OPACITY = 32;
    public int spotOpacity;
    public int spotRadius;
    /**
     * Added to seek bar progress, so progress 0 gives a radius of 3.
     */
    public static final int MIN_SPOT_RADIUS = 3;
    /**
     * The outline ring reaches spotRadius + 3, and this also sizes the overlay region copied out
     * and the neighbour distance.
     */
    public static final int ADD_BORDER_RADIUS = 3;
    /**
     * The stroke pass clears out to spotRadius + 1, while the body is drawn at spotRadius - 1.
     */
    public static final int ADD_BODY_RADIUS = 1;
    public static final float DIVIDER = 6;

    private WiFiMap mapToDraw;

    private RectF rectToSource;
    private Rect rectFromOverlay;
    private PointF centerInOverlay;
    Bitmap overlayBitmap;
    /**
     * Squared distance threshold for isNeighbour, recomputed from spotRadius on every
     * drawNetworks.
     */
    private float gaussDiff;
    private Canvas overlayCanvas;
    Canvas sourceCanvas;
    Bitmap sourceBitmap;
    Paint sourcePaint;
    /**
     * Exists only while drawPoints runs; drawPointBody and drawPointStroke rely on it being
     * non-null.
     */
    private Paint paint;

    private RandomAccessFile raFile;
    private FileChannel fChannel;
    /**
     * Holds the pixels the source bitmap had at construction; eraseVisibleInfo restores them.
     */
    private MappedByteBuffer mappedBuffer;
    private File file;


    MapEditActivity.MapEditState listenState;


    /**
     * sourceBitmap must be assigned before createContentFile, because whatever the bitmap shows at
     * that moment becomes the clean state restored on every redraw.
     */
    public WiFiNetworkDrawer(Context inContext, ImageView inMapView, WiFiMap inMap, Bitmap bitmap, float inSampleSize)
    {
        // Инициализация всех объектов, хранящих состояние
        this.inSampleSize = inSampleSize;
        this.context = inContext;
        this.mapView = inMapView;
        this.mapToDraw = inMap;
        this.spotOpacity = 160;
        this.spotRadius = 30;
        this.sourceBitmap = bitmap;
        this.sourceCanvas = new Canvas(this.sourceBitmap);
        this.sourcePaint = new Paint();
        createContentFile();
        this.rectFromOverlay = new Rect();
        this.rectToSource = new RectF();
        int minBMside = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // For a 600×900 bitmap, minBMside is 600 and ceil(600 / 6) is 100, so the overlay is
        // 205×205 with its centre at 102.5.
        this.overlayBitmap = Bitmap.createBitmap(
                (int)(2 * Math.ceil(minBMside / DIVIDER) + ADD_BORDER_RADIUS + 2),
                (int)(2 * Math.ceil(minBMside / DIVIDER) + ADD_BORDER_RADIUS + 2),
                Bitmap.Config.ARGB_8888);
        this.centerInOverlay = new PointF(this.overlayBitmap.getWidth() / 2.0f, this.overlayBitmap.getHeight() / 2.0f);
        this.overlayCanvas = new Canvas(overlayBitmap);
        this.overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        this.displayedNetworks = new ArrayList<>();
        this.displayOption = DisplayOptions.ALL;

        SharedPreferences prefs = context.getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
        String currentOutlineColor = prefs.getString("outlineColor", "#ffffff");
        // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
        // colour; the default is white.
        this.outlineColor = Color.parseColor(currentOutlineColor);
    }


    /**
     * Releases and deletes the snapshot file when the drawer is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        freeContentFile();
        super.finalize();
    }

    /**
     * The temp file is deleted in finally, so it is removed even if closing the channel or file
     * throws.
     */
    void freeContentFile()
    {
        try
        {
            fChannel.close();
            raFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * The path is fixed, so any leftover file from an earlier drawer is deleted and replaced.
     */
    private void createContentFile()
    {
        try
        {
            // Создание временного файла для сохранения картинки
            file = new File(context.getFilesDir() + File.separator + "temp_pic.tmp");
            if(file.exists())
            {
                file.delete();
            }
            raFile = new RandomAccessFile(file, "rw");

            // Запись в буфер
            fChannel = raFile.getChannel();
            // The mapped size rowBytes × height equals the bitmap's pixel byte count, which the
            // pixel copy needs.
            mappedBuffer = fChannel.map(FileChannel.MapMode.READ_WRITE, 0, sourceBitmap.getRowBytes() * sourceBitmap.getHeight());
            // The copy leaves the buffer position at its end, which is why eraseVisibleInfo
            // rewinds before reading.
            sourceBitmap.copyPixelsToBuffer(mappedBuffer);
        }
        catch (FileNotFoundException e) {e.printStackTrace();}
        catch (IOException e) {e.printStackTrace();}
    }


    /**
     * Like the add and remove methods below, this is ignored unless the option is SELECTED.
     */
    public void clearDisplayedNetworks()
    {
        if(displayOption == DisplayOptions.SELECTED)
            displayedNetworks.clear();
    }

    public void addNetworkToDisplay(String SSID)
    {
        if(displayOption == DisplayOptions.SELECTED)
            displayedNetworks.add(SSID);
    }

    /**
     * List.remove drops only the first matching entry, so a duplicated SSID needs one call per
     * copy.
     */
    public void removeNetworkToDisplay(String SSID)
    {
        if(displayOption == DisplayOptions.SELECTED)
            displayedNetworks.remove(SSID);
    }

    // Вызов этой функции сбрасывает все ранее выбранные сети
    public void setDisplayOption(DisplayOptions inOption)
    {
        this.displayOption = inOption;
        displayedNetworks.clear();
    }

    /**
     * Replaces the whole selection, but only in SELECTED mode; otherwise the list is left
     * untouched.
     */
    public void setNetworksToDisplay(List<String> SSIDs)
    {
        if(displayOption == DisplayOptions.ALL || displayOption == DisplayOptions.NONE) return;
        clearDisplayedNetworks();
        for(String SSID: SSIDs)
        {
            addNetworkToDisplay(SSID);
        }
    }

    public boolean isDisplayed(String networkName)
    {
        switch (displayOption)
        {
            case ALL: return true;
            case NONE: return false;
            case SELECTED: return(displayedNetworks.contains(networkName));
        }
        return false;
    }

    /**
     * With the 205-wide overlay and spotRadius 30, left is (int)(102.5 - 1 - 33) = 68 and right is
     * (int)(1 + 102.5 + 33) = 136, giving a 68×68 square around the overlay centre.
     */
    public void drawNetworks()
    {
        // Описывание прямоугольника оверлея, в котором рисуются точки
        rectFromOverlay.left = (int) (overlayBitmap.getWidth() / 2.0f - 1 - (spotRadius + ADD_BORDER_RADIUS));
        rectFromOverlay.top = rectFromOverlay.left;
        rectFromOverlay.right = (int)(1 + centerInOverlay.y + (spotRadius + ADD_BORDER_RADIUS));
        rectFromOverlay.bottom = rectFromOverlay.right;

        // Вычисление максимально далёкого расстояния между точками, при
        // котором они влияют друг на друга.
        gaussDiff = (float)Math.pow(2 * (spotRadius + ADD_BORDER_RADIUS - 1),2);

        // Стирание всех ранее нарисованных меток с поля канвы
        eraseVisibleInfo();

        if(mapToDraw == null) return;
        drawPoints();
        if(mapView != null) mapView.invalidate();
    }

    /**
     * Two passes: every ring first, then bodies on top, so a ring never covers a neighbouring
     * body. Rings are drawn for all measurements, whatever the display option.
     */
    private void drawPoints ()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        for(WiFiMeasurement measurement : mapToDraw.measurements)
        {
            this.drawPointStroke(measurement.coords);
        }

        int N = mapToDraw.measurements.size();
        WiFiMeasurement m;
        for(int i = 0; i < N; i++)
        {
            m = mapToDraw.measurements.get(i);
            // Отрисовка однородных кругов - сигнал взят для сети с максимальным уровнем
            this.drawPoint(i, m, m.coords);
        }
        paint = null;
    }

    /**
     * -1000 is the "nothing to draw" sentinel. It is returned unchanged for NONE, and callers
     * compare against it exactly.
     */
    private float getMaxSignal(WiFiMeasurement measurement)
    {
        float currentLevel = -1000f;
        switch (displayOption)
        {
            case ALL: currentLevel = measurement.getMaxSignal(this.mapToDraw.networkNames); break;
            case SELECTED: currentLevel = measurement.getMaxSignal(displayedNetworks); break;
        }
        return currentLevel;
    }

    /**
     * Maps the signal, clamped to -100..0 dBm-style values, to a red/green colour with blue always
     * 0, from green at strong signal to red at weak.
     */
    private void drawPoint(int i, WiFiMeasurement measurement, PointF p)
    {
        float currentLevel = getMaxSignal(measurement);
        if(currentLevel == -1000.0f) return;
        if(currentLevel > 0) currentLevel = 0;
        if(currentLevel < -100) currentLevel = -100;

        int red, green;
        // At -20, red is (int)(20 × 85 / 35) = 48 and green is 255.
        if(currentLevel > -35)
        {
            red = ((int)(-currentLevel * (255 - 170) / 35) + 0);
            green =  255;
        }
        else if(currentLevel > -95)
        {
            red = ((int)((-currentLevel + (-35)) * (255 - 165) / 60) + 165);
            green = 255 - ((int)((-currentLevel + (-35)) * (255 - 165) / 60));
        }
        else
        {
            red = 255;
            green = 85 - ((int)((-currentLevel + (-95)) * (255 - 170) / 5));
        }

        this.drawPointBody(i, p, spotOpacity, red, green, spotRadius);
    }

    /**
     * Draws this spot's body, then cuts holes where later drawable neighbours sit, so later spots
     * show whole over earlier ones and translucent bodies never stack their alpha.
     */
    private void drawPointBody(int index, PointF adaptedP, int opacity, int red, int green, float spotRadius)
    {
        // Очистка поля канвы
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Отрисовка тела круга
        paint.setARGB(opacity, red, green, 0);
        overlayCanvas.drawCircle(centerInOverlay.x, centerInOverlay.y, (spotRadius - ADD_BODY_RADIUS) / inSampleSize, paint);

        // Установка прозрачного цвета
        paint.setARGB(0, 0, 0, 0);

        // Стирание нарисованных кругов других точек, которые не должны быть видны после этой точки
        paint.setXfermode(clearMode);

        // Стираем каждую последующую отображаемую точку, если она рядом с рисуемой сейчас
        int N = mapToDraw.measurements.size();
        WiFiMeasurement drawedBackPoint;
        // Only indices after this one are cut, so list order decides which spot ends up on top.
        for(int i = index + 1; i < N; i++)
        {
            drawedBackPoint = mapToDraw.measurements.get(i);
            if(getMaxSignal(drawedBackPoint) != -1000.0f && isNeighbour(adaptedP, drawedBackPoint.coords))
            {
                // The neighbour's offset from this point, divided by inSampleSize, is placed
                // around the overlay centre; its radius is half a pixel smaller than the body.
                overlayCanvas.drawCircle(
                        (centerInOverlay.x - (adaptedP.x - Math.round(drawedBackPoint.coords.x)) / inSampleSize),
                        (centerInOverlay.y - (adaptedP.y - Math.round(drawedBackPoint.coords.y)) / inSampleSize),
                        (spotRadius - ADD_BODY_RADIUS - 0.5f) / inSampleSize,
                        paint);
            }
        }
        // Снятие режима стирания
        paint.setXfermode(null);

        // Вывод круга на исходное изображение
        blit(adaptedP);
    }

    /**
     * Draws the outline ring, then clears the inside of every neighbouring spot, itself included
     * at distance 0. The rings then appear only outside all bodies.
     */
    private void drawPointStroke(PointF adaptedP)
    {
        // Очистка поля канвы
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Отрисовка границы круга цветом контура
        paint.setColor(outlineColor);
        overlayCanvas.drawCircle(centerInOverlay.x, centerInOverlay.y, (spotRadius + ADD_BORDER_RADIUS) / inSampleSize, paint);

        // Стирание в радиусе тела круга
        paint.setARGB(0, 0, 0, 0);
        paint.setXfermode(clearMode);
        overlayCanvas.drawCircle(centerInOverlay.x, centerInOverlay.y, (spotRadius + ADD_BODY_RADIUS) / inSampleSize, paint);

        // Стирание тел других кругов, которые не должны быть видны после этой точки
        for(WiFiMeasurement measurement: mapToDraw.measurements)
        {
            if(isNeighbour(adaptedP, measurement.coords))
            {
                overlayCanvas.drawCircle(
                        (centerInOverlay.x - (adaptedP.x - measurement.coords.x) / inSampleSize),
                        (centerInOverlay.y - (adaptedP.y - measurement.coords.y) / inSampleSize),
                        (spotRadius + ADD_BODY_RADIUS) / inSampleSize,
                        paint);
            }
        }
        // Снятие режима стирания
        paint.setXfermode(null);

        // Вывод круга на исходное изображение
        blit(adaptedP);
    }

    /**
     * Works in unscaled measurement coordinates, and the boundary is inclusive: a squared distance
     * equal to gaussDiff counts.
     */
    private boolean isNeighbour(PointF point1, PointF point2)
    {
        float diffX = point1.x - point2.x;
        float diffY = point1.y - point2.y;

        return !(diffX * diffX + diffY * diffY > gaussDiff);
    }

    /**
     * The destination has the same size as rectFromOverlay, so no scaling occurs. For example,
     * point (600, 400) with inSampleSize 2 and a 68-wide rect gives 266,166 to 334,234.
     */
    private void blit(PointF adaptedP)
    {
        // Описывание левого верхнего и правого нижнего углов пятна в системе координат исходного изображения
        rectToSource.left = adaptedP.x / inSampleSize - ((float) rectFromOverlay.right - rectFromOverlay.left) / 2;
        rectToSource.top = adaptedP.y / inSampleSize - ((float) rectFromOverlay.bottom - rectFromOverlay.top) / 2;
        rectToSource.right = rectToSource.left + ((float) rectFromOverlay.right - rectFromOverlay.left);
        rectToSource.bottom = rectToSource.top + ((float) rectFromOverlay.bottom - rectFromOverlay.top);

        // Вывод пятна на исходное изображение
        sourceCanvas.drawBitmap(overlayBitmap, rectFromOverlay, rectToSource, sourcePaint);
    }

    public void eraseVisibleInfo()
    {
        // Rewinding is required because each pixel copy advances the buffer position.
        mappedBuffer.position(0);
        sourceBitmap.copyPixelsFromBuffer(mappedBuffer);
    }


    /**
     * Only user-driven changes act. Progress 100 gives opacity 132 in MANAGE_OPACITY or radius 103
     * in MANAGE_SPOTSIZE.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser)
        {
            if (listenState == MapEditActivity.MapEditState.MANAGE_OPACITY)
            {
                this.spotOpacity = progress + MIN_OPACITY;
                eraseVisibleInfo();
                drawNetworks();
            }
            else if (listenState == MapEditActivity.MapEditState.MANAGE_SPOTSIZE)
            {
                this.spotRadius = progress + MIN_SPOT_RADIUS;
                eraseVisibleInfo();
                drawNetworks();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    public void setListenState(MapEditActivity.MapEditState listenState)
    {
        this.listenState = listenState;
    }

    /**
     * File layout: version plus "opacity;radius", then the option name, then, for SELECTED only, a
     * count and that many SSIDs. A missing file is first written from the current in-memory
     * values.
     */
    public void tryReadPrefsFile()
    {
        if(mapToDraw == null) return;

        createPrefsFile(false);
        BufferedReader br = null;
        int counter = 0; int numberOfDisplayedNetworks = 0;
        try
        {
            br = new BufferedReader(new FileReader(mapToDraw.folder + "/view_prefs.txt"));
            String line;
            while ((line = br.readLine()) != null)
            {
                switch (counter)
                {
                    case 0:
                        // On a version mismatch the file is rewritten from the current in-memory
                        // values and reading stops, so the stored values are discarded.
                        if (!line.substring(0, 10).equals(CURRENT_VERSION))
                        {
                            recreatePrefsFile();
                            return;
                        }
                        String[] values = line.substring(10).split(";");
                        this.spotOpacity = Integer.parseInt(values[0]);
                        this.spotRadius = Integer.parseInt(values[1]);
                        break;
                    case 1:
                        // Enum.valueOf throws IllegalArgumentException for an unknown name. Any
                        // selection loaded earlier is dropped here.
                        this.displayOption = DisplayOptions.valueOf(line);
                        displayedNetworks.clear();
                        break;
                    case 2:
                        // In ALL or NONE the count stays 0, so the default branch returns at the
                        // first extra line.
                        if(this.displayOption == DisplayOptions.SELECTED)
                        {
                            numberOfDisplayedNetworks = Integer.parseInt(line);
                        }
                        break;
                    default:
                        // Stops after the counted SSIDs, ignoring extra lines; the return still
                        // closes the reader in finally.
                        if(numberOfDisplayedNetworks == 0) return;
                        this.displayedNetworks.add(line);
                        numberOfDisplayedNetworks--;
                }
                counter++;
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(br != null) br.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the current opacity, radius, option and selection, replacing any existing file.
     */
    public void recreatePrefsFile()
    {
        if(mapToDraw == null) return;
        createPrefsFile(true);
    }

    /**
     * Returns false only when the file exists and reCreate is false. Otherwise it returns true,
     * even if writing failed.
     */
    private boolean createPrefsFile(boolean reCreate)
    {
        File file = new File(this.mapToDraw.folder, "view_prefs.txt");
        if(file.exists())
        {
            if(!reCreate) return false;
            else file.delete();
        }

        BufferedWriter bw = null;
        try
        {
            file.createNewFile();
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(CURRENT_VERSION + spotOpacity + ";" + spotRadius);
            bw.newLine();
            // No trailing newline is written; in ALL or NONE mode the file has just two lines.
            bw.write("" + displayOption.name());
            if(displayOption == DisplayOptions.SELECTED)
            {
                bw.newLine();
                bw.write("" + displayedNetworks.size());
                for(String networkName: displayedNetworks)
                {
                    bw.newLine();
                    bw.write(networkName);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(bw != null)
                {
                    bw.flush();
                    bw.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }
}
