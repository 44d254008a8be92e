/*
 * Shows four animated lines, two white and two pink, laid out relative to the display size.
 * onCreate reads the display size, derives each line's points as fractions of it, looks up the
 * four views, and then starts all four animations. The order matters: the point arrays and the
 * views must both exist before startLineAnimations calls animatePath.
 */
package io.vada.tamashakadeh.metro;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.vada.tamashakadeh.R;

public class MetroActivity extends AppCompatActivity {

    private LinePathViewWithAnimation whiteLineOne;
    private LinePathViewWithAnimation whiteLineTwo;
    private LinePathViewWithAnimation pinkLineOne;
    private LinePathViewWithAnimation pinkLineTwo;

    private Point[] whiteLineOnePoints;
    private Point[] whiteLineTwoPoints;
    private Point[] pinkLineOnePoints;
    private Point[] pinkLineTwoPoints;


    private int screenWidth;
    private int screenHeight;

    /**
     * Each view gets its own color and point array. All four share animatePath's fixed delay and
     * duration, so they grow together.
     */
    private void startLineAnimations() {


        whiteLineOne.animatePath(Color.parseColor("#FFFFFF"), whiteLineOnePoints);
        whiteLineTwo.animatePath(Color.parseColor("#FFFFFF"), whiteLineTwoPoints);

        pinkLineOne.animatePath(Color.parseColor("#ea1578"), pinkLineOnePoints);
        pinkLineTwo.animatePath(Color.parseColor("#ea1578"), pinkLineTwoPoints);

    }

    /**
     * Points scale with the screen and are truncated by the int casts: with width 1080, 0.66f
     * gives 712.8, which becomes 712. Ends at -10 or screenWidth + 10 sit 10 pixels past the edge,
     * and ends at screenHeight reach the bottom, so those lines appear to run in from or out to
     * the border.
     */
    private void buildLinePoints() {

        whiteLineOnePoints = new Point[3];
        whiteLineOnePoints[0] = new Point((int) (screenWidth * 0.66f), -10);
        whiteLineOnePoints[1] = new Point((int) (screenWidth * 0.57f), (int) (screenHeight * 0.09f));
        whiteLineOnePoints[2] = new Point((int) (screenWidth * 0.57f), screenHeight);


        whiteLineTwoPoints = new Point[4];
        whiteLineTwoPoints[0] = new Point(-10, (int) (screenHeight * 0.475f));
        whiteLineTwoPoints[1] = new Point((int) (screenWidth * 0.175f), (int) (screenHeight * 0.61f));
        whiteLineTwoPoints[2] = new Point((int) (screenWidth * 0.62f), (int) (screenHeight * 0.61f));
        whiteLineTwoPoints[3] = new Point(screenWidth + 10, (int) (screenHeight * 0.35f));


        pinkLineOnePoints = new Point[5];
        pinkLineOnePoints[0] = new Point(screenWidth + 10, (int) (screenHeight * 0.075f));
        pinkLineOnePoints[1] = new Point((int) (screenWidth * 0.76f), (int) (screenHeight * 0.213f));
        pinkLineOnePoints[2] = new Point((int) (screenWidth * 0.465f), (int) (screenHeight * 0.213f));
        pinkLineOnePoints[3] = new Point((int) (screenWidth * 0.39f), (int) (screenHeight * 0.3f));
        pinkLineOnePoints[4] = new Point((int) (screenWidth * 0.39f), screenHeight);


        pinkLineTwoPoints = new Point[3];
        pinkLineTwoPoints[0] = new Point(-10, (int) (screenHeight * 0.44f));
        pinkLineTwoPoints[1] = new Point((int) (screenWidth * 0.825f), (int) (screenHeight * 0.44f));
        pinkLineTwoPoints[2] = new Point(screenWidth + 10, (int) (screenHeight * 0.52f));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);

        // Must be read before buildLinePoints, which derives every point from these two fields.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        buildLinePoints();

        // These lookups find views in the layout set above, so they must follow setContentView.
        whiteLineOne = (LinePathViewWithAnimation) findViewById(R.id.white_line_one);
        whiteLineTwo = (LinePathViewWithAnimation) findViewById(R.id.white_line_two);

        pinkLineTwo = (LinePathViewWithAnimation) findViewById(R.id.pink_line_two);
        pinkLineOne = (LinePathViewWithAnimation) findViewById(R.id.pink_line_one);

        // Runs last because it needs both the views and the point arrays.
        startLineAnimations();
    }

}
