/*
 * An activity that hosts the drawing canvas and wires its controls. The back button finishes the
 * activity, the inking checkbox switches inking mode, shows or hides the clear button and resets
 * the canvas, the clear button empties the canvas, and the spinner picks the tool-ID mode.
 * setContentView must run before the views are looked up.
 */
package com.norletor.bsptesttools.TouchSystem;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.norletor.bsptesttools.R;

public class TouchSystemTestMainActivity extends AppCompatActivity {

    CanvasView drawingCanvas;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_touch_system_test_main);

        // setup canvas for touch input
        drawingCanvas = ((CanvasView)findViewById(R.id.DrawingCanvas));

        setupButtonHandlers();

    }

    private void setupButtonHandlers()
    {
        TextView btnGoBack = (TextView)findViewById(R.id.BackButton);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TouchSystemTestMainActivity.this.finish();
            }
        });

        final CheckBox inkingModeChBox = (CheckBox)findViewById(R.id.InkingMode);
        inkingModeChBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView clearButton = ((TextView)TouchSystemTestMainActivity.this.findViewById(R.id.ClearCanvas));
                CheckBox chBox = (CheckBox)v;
                clearButton.setVisibility(chBox.isChecked() ? View.VISIBLE : View.GONE);
                // The order matters: setInkingMode rebuilds the paints, clearCanvas drops contacts
                // stored under the previous mode, and invalidate redraws because neither of the
                // other calls does.
                TouchSystemTestMainActivity.this.drawingCanvas.setInkingMode(chBox.isChecked());
                TouchSystemTestMainActivity.this.drawingCanvas.clearCanvas();
                TouchSystemTestMainActivity.this.drawingCanvas.invalidate();
            }
        });

        final TextView btnClear = (TextView)findViewById(R.id.ClearCanvas);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCanvas does not redraw by itself, so invalidate is needed for the cleared
                // canvas to show.
                TouchSystemTestMainActivity.this.drawingCanvas.clearCanvas();
                TouchSystemTestMainActivity.this.drawingCanvas.invalidate();
            }
        });

        final Spinner toolIDModeSpinner = ((Spinner)findViewById(R.id.ToolIDMode));
        toolIDModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TouchSystemTestMainActivity.this.drawingCanvas.setToolIDMode(toolIDModeSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Applies the spinner's current selection right away instead of waiting for the listener.
        drawingCanvas.setToolIDMode(toolIDModeSpinner.getSelectedItem().toString());
    }
}
