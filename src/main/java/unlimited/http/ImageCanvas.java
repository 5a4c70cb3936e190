/*
 * Shows one AWT Image stretched to fill the canvas over an optional solid background colour. The
 * constructors that take an image block on a MediaTracker until it has loaded, so the canvas can
 * size itself to the image.
 */
package unlimited.http;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;

class ImageCanvas extends Canvas{
    Image image;
    Color background=null;
    ImageObserver imageObserver=null;
    public ImageCanvas( Image image ){
        this.image = image;
        imageObserver = this;
        // waitForID blocks until the image loads or fails; an interrupt is swallowed, and getWidth
        // and getHeight may then return -1 if the size is not yet known.
        MediaTracker tracker = new MediaTracker( this );
        tracker.addImage( image, 0 );
        try{
            tracker.waitForID( 0 );
        }catch( InterruptedException e ){
        }
        setSize( this.image.getWidth( this ), this.image.getHeight( this ) );
    }
    public ImageCanvas(){
        this.imageObserver = this;
        setSize( 100, 100 );
    }
    public ImageCanvas( Image image, ImageObserver imageObserver ){
        this.image = image;
        this.imageObserver = imageObserver;
        MediaTracker tracker = new MediaTracker( this );
        tracker.addImage( image, 0 );
        try{
            tracker.waitForID( 0 );
        }catch( InterruptedException e ){
        }
        // The dimensions are read through the supplied observer rather than through this canvas.
        setSize( this.image.getWidth( imageObserver ), this.image.getHeight( imageObserver ) );
    }
    public void paint( Graphics g ){
        if( background != null ){
            this.setBackground( background );
            this.setForeground( background );
            g.fillRect( 0, 0, getSize().width, getSize().height );
        }else{
            g.clearRect( 0, 0, getSize().width, getSize().height );
        }
        if( image != null ){
            // The image is scaled to the canvas size, not drawn at its own size.
            g.drawImage( image, 0, 0, getSize().width, getSize().height, imageObserver );
        }
    }
    public void setBackgroundColor( Color background ){
        this.background = background;
        repaint();
    }
    public void setImage( Image image ){
        this.image = image;
        repaint();
    }
    /**
     * Calls paint directly, skipping the background clear that Component.update performs before
     * painting.
     */
    public void update( Graphics g ){
        paint( g );
    }
    /**
     * Walks up the container chain to the nearest Frame, or returns null when there is none.
     */
    public Frame getParentFrame(){
        Component p = getParent();
        while( p != null ){
            if( p instanceof Frame ) return( Frame ) p;
            p = p.getParent();
        }
        return null;
    }
}
