/*
 * Tests stickers on HomeActivity's editing screen: adding one from the sticker chooser or from
 * typed text, the opacity slider, dragging, resizing, selecting and deleting. Before each test,
 * the static Global.bitmap and Global.pictureStickerCount are reset and a fresh HomeActivity is
 * built. addThrough runs one round trip: it clicks a button, checks which screen was requested,
 * builds that screen, lets the caller act on it, hands its result code back, idles the looper and
 * returns the frame's last child as the new sticker. Its result carries no data, so sticker
 * content arrives through statics such as Stickermain_activity.stickerbitmap. addSticker is public
 * so SaveShareTest can reuse it.
 */
package zenrora.facechnagerinvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import zenrora.facechnagerinvideo.Demotextsticker.StickerImageView;
import zenrora.facechnagerinvideo.TextSticker.Stickermain_activity;
import zenrora.facechnagerinvideo.TextSticker.TextActivity;
import zenrora.facechnagerinvideo.activityes.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private HomeActivity home;
    private ViewGroup stickerFrame;

    @Before
    public void openEditingScreen() {
        // Statics are set here so that no picture or sticker count carries over from another test.
        Global.bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Global.pictureStickerCount = 0;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        stickerFrame = home.findViewById(R.id.llfm);
    }

    /** Opens the screen that button starts for a result, acts on it, and hands its result back. */
    public static StickerImageView addThrough(HomeActivity home, int button, Class<? extends Activity> screen,
                                              Consumer<Activity> act) {
        home.findViewById(button).performClick();
        // The same request intent both builds the screen and goes back to receiveResult, so
        // onActivityResult gets its own request code.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, request).setup().get();
        act.accept(opened);
        // Only the opened screen's result code is passed on, with null data.
        shadowOf(home).receiveResult(request, shadowOf(opened).getResultCode(), null);
        // Idling runs anything HomeActivity posted while handling the result, before the frame's
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup stickerFrame = home.findViewById(R.id.llfm);
        // The newest sticker is expected to be the frame's last child. The frame also holds one
        // view that is not a sticker, which is why two stickers give a child count of 3.
        return (StickerImageView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
    }

    public static StickerImageView addSticker(HomeActivity home) {
        // Clicks the first entry in the chooser's stickers container.
        return addThrough(home, R.id.splash, Stickermain_activity.class,
                chooser -> ((ViewGroup) chooser.findViewById(R.id.stickers)).getChildAt(0).performClick());
    }

    private static Bitmap content(StickerImageView sticker) {
        // Child 0 of a sticker is an ImageView holding its content bitmap.
        return ((BitmapDrawable) ((ImageView) sticker.getChildAt(0)).getDrawable()).getBitmap();
    }

    private static boolean controlsShown(StickerImageView sticker) {
        // Child 2 is treated as the sticker's controls, and a visible one means the sticker is
        // selected.
        return sticker.getChildAt(2).getVisibility() == View.VISIBLE;
    }

    @Test
    public void chosenStickerStandsOnThePictureAndTheOpacitySliderFadesTheNewest() {
        home.findViewById(R.id.idOpacity).performClick();
        // With no sticker yet, the opacity button is expected only to show this toast.
        assertEquals("Add Sticker First", ShadowToast.getTextOfLatestToast());

        StickerImageView older = addSticker(home);
        StickerImageView newest = addSticker(home);
        assertEquals(3, stickerFrame.getChildCount());
        assertSame(Stickermain_activity.stickerbitmap, content(newest));
        // The first sticker in the chooser is expected to be this red at pixel (48, 48).
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), content(newest).getPixel(48, 48));
        // The sticker has been laid out, since its width is nonzero, and it lies within the
        // frame's right and bottom edges.
        assertTrue(newest.getWidth() > 0 && newest.getX() + newest.getWidth() <= stickerFrame.getWidth()
                && newest.getY() + newest.getHeight() <= stickerFrame.getHeight());

        home.findViewById(R.id.idOpacity).performClick();
        SeekBar opacity = home.findViewById(R.id.seekbarOpacity);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        // Progress 51 is expected to give alpha 0.2, which is 51 / 255. Only the newest sticker
        // fades, and the older one keeps alpha 1.
        opacity.setProgress(51);
        assertEquals(0.2f, newest.getAlpha(), 0.01f);
        assertEquals(1f, older.getAlpha(), 0);
    }

    @Test
    public void stickerMovesResizesShowsItsOwnControlsAndIsDeleted() {
        StickerImageView older = addSticker(home);
        StickerImageView newest = addSticker(home);
        // Both start over the middle, 75 to 225; the newest is dragged 60 up and left, off the older.
        float startX = newest.getX();
        // The drag starts on both stickers, and the one on top, the newest, takes it and moves by
        // -60 on each axis.
        Touch.drag(stickerFrame, 150, 150, 90, 90);
        assertEquals(startX - 60, newest.getX(), 0.5f);
        // Dragging is expected not to select the sticker.
        assertFalse(controlsShown(newest));

        // (200, 200) lies inside the older sticker (75 to 225) but outside the moved newest one
        // (15 to 165), so only the older sticker is selected.
        Touch.tap(stickerFrame, 200, 200);
        assertTrue(controlsShown(older));
        assertFalse(controlsShown(newest));
        // (290, 290) lies outside both stickers, and the tap clears the selection.
        Touch.tap(stickerFrame, 290, 290);
        assertFalse(controlsShown(older));

        Touch.tap(stickerFrame, 200, 200);
        // After reselecting the older sticker, a drag from (220, 220) near its bottom-right by +30
        // and +20 grows it from 150 to 180 wide and to 170 high.
        Touch.drag(stickerFrame, 220, 220, 250, 240);
        assertEquals(180, older.getWidth());
        assertEquals(170, older.getHeight());

        // The newest, now 15 to 165, shows its controls when tapped; its delete control is at its top left.
        Touch.tap(stickerFrame, 40, 40);
        // (20, 20) is just inside the newest sticker's corner at (15, 15), where its delete
        // control sits, so the tap detaches it from the frame.
        Touch.tap(stickerFrame, 20, 20);
        assertNull(newest.getParent());
        assertSame(stickerFrame, older.getParent());
    }

    @Test
    public void typedTextBecomesASticker() {
        StickerImageView text = addThrough(home, R.id.tctext, TextActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.etText)).setText("Hello");
            screen.findViewById(R.id.btnDone).performClick();
        });
        Bitmap drawn = content(text);
        // The sticker shows the very bitmap TextActivity publishes in its static finalBitmapText.
        assertSame(TextActivity.finalBitmapText, drawn);
        StickerImageView second = addThrough(home, R.id.tctext, TextActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.etText)).setText("World");
            screen.findViewById(R.id.btnDone).performClick();
        });
        Touch.tap(stickerFrame, 5, 5);
        // The click is made on the sticker view itself rather than through a touch on the frame,
        // and only that sticker is expected to show its controls.
        text.performClick();
        assertTrue(controlsShown(text));
        assertFalse(controlsShown(second));
        // left starts at the width and right at 0, so any fully opaque pixel moves both toward the
        // text's horizontal extent.
        int left = drawn.getWidth(), right = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (Color.alpha(drawn.getPixel(x, y)) == 255) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The text must span nearly the whole bitmap width. For example, a 400-pixel-wide bitmap
        // needs left below 40 and right above 360.
        assertTrue(left < drawn.getWidth() / 10 && right > drawn.getWidth() * 9 / 10);
    }

    @Test
    public void emptyTextAsksForTextAndStays() {
        // The screen is built without an intent, so Done is pressed while the text field is empty.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class).setup().get();
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("Type some text first", ShadowToast.getTextOfLatestToast());
        // The screen stays open because isFinishing is still false.
        assertFalse(screen.isFinishing());
    }
}
