/*
 * Plays and draws frame animations from tables held in a GameCanvas. sequenceRanges stores a first
 * and a last frame index for each sequence, and frameData stores four entries per frame: element
 * block, duration, move x and move y. elementRanges stores a start and an end for each block into
 * elementData, which holds four entries per element: id, x, y and type. setSequence and setFrame
 * pick the current block, update advances frames on a timer, moves the sprite and decodes the
 * block's leading marker elements into the public fields, and paint draws the block; subclasses
 * supply position and flip.
 */
package app.graphics;

import GalvoLia.DrawUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimSprite {
   private GameCanvas data;
   /**
    * Current sequence; its pair in sequenceRanges sits at indexes 2*sequence and 2*sequence+1.
    */
   private int sequence;
   /**
    * Frame number relative to the sequence's first frame, from 0 to frameCount - 1.
    */
   private int frame;
   private int frameCount;
   /**
    * Frame to wrap to after the last one; a negative value holds the last frame instead of
    * looping.
    */
   private int loopTarget;
   /**
    * Element block of the current frame, cached by setFrame so the element loops need not
    * recompute it.
    */
   private int blockIndex;
   /**
    * Reused by getEventPoint as {x, y, width, height}; each call overwrites the array it returned
    * before.
    */
   private int[] eventPoint = new int[4];
   private long lastTime;
   /**
    * Multiplies every frame's duration, so 2 plays at half speed.
    */
   public int speedDivisor = 1;
   /**
    * Counts wraps back to loopTarget; update only ever increments it.
    */
   public int loops;
   public boolean hasHitTag;
   public boolean hasColor;
   public boolean hasShape;
   public boolean hasFill;
   public boolean hasOutline;
   public boolean hasOverlay;
   public boolean hasUnderlay;
   public boolean hasFlag;
   public boolean hasClip;
   public int hitTag;
   public int colorR;
   public int colorG;
   public int fillX;
   public int fillY;
   public int outlineSize;
   public int overlayFrame;
   public int underlayFrame;
   public int clipWidth;
   public int clipHeight;
   public int hitLevel;
   public int effectIndex;
   /**
    * Size of hitCounts; hit marker kinds map to slots 0 to 9, so it must stay at least 10.
    */
   private int maxHitSlots = 10;
   public int[] hitCounts;

   /**
    * update relies on frameCount, which only setSequence sets, so a sequence should be chosen
    * before animating.
    */
   public AnimSprite(GameCanvas data) {
      this.hitCounts = new int[this.maxHitSlots];
      this.data = data;
   }

   public final void setSequence(int sequence) {
      try {
         this.sequence = sequence;
         // The frame count is last minus first plus one, so a range of 4 to 9 gives 6 frames. A
         // bad sequence index throws here and is only printed.
         this.frameCount = this.data.sequenceRanges[this.sequence << 1 | 1] - this.data.sequenceRanges[this.sequence << 1] + 1;
         this.setFrame(0);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final int getSequence() {
      return this.sequence;
   }

   public final int getFrame() {
      return this.frame;
   }

   public final void setFrame(int frame) {
      this.frame = frame;
      // Because + binds tighter than <<, the offset is (first + frame) * 4: first 10 and frame 2
      // give 48, and entry 48 is the frame's element block.
      this.blockIndex = this.data.frameData[(this.data.sequenceRanges[this.sequence << 1] + frame << 2) + 0];
   }

   public final void setLoopTarget(int loopTarget) {
      this.loopTarget = loopTarget;
   }

   /**
    * Counts the type-15 elements in the current block; getEventPoint indexes the same elements, so
    * this count bounds its valid indexes.
    */
   public final int countEvents() {
      int count = 0;
      int pos = this.data.elementRanges[this.blockIndex << 1];
      short end = this.data.elementRanges[(this.blockIndex << 1) + 1];

      // each element takes four entries: id, x, y, type
      while (pos < end) {
         // Skip id, x and y to reach the type entry.
         pos += 3;
         byte type = (byte)this.data.elementData[pos++];
         if (type == 15) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns the box of the index-th type-15 element as {x, y, width, height}, with width and
    * height read from pointSizes by element id. It returns null when the block has fewer such
    * elements.
    */
   public final int[] getEventPoint(int index) {
      int found = -1;
      int pos = this.data.elementRanges[this.blockIndex << 1];
      short end = this.data.elementRanges[(this.blockIndex << 1) + 1];

      while (pos < end) {
         short id = this.data.elementData[pos++];
         int x = this.data.elementData[pos++];
         int y = this.data.elementData[pos++];
         byte type = (byte)this.data.elementData[pos++];
         if (type == 15) {
            ++found;
            if (found == index) {
               this.eventPoint[2] = this.data.pointSizes[id << 1];
               this.eventPoint[3] = this.data.pointSizes[id << 1 | 1];
               byte flip;
               // Mirroring moves the far edge to the near side: x 5 and width 10 under flip 1 give
               // -15, so the box spans -15 to -5, the mirror of 5 to 15.
               if ((flip = this.getFlip()) == 1) {
                  x = -x - this.eventPoint[2];
               } else if (flip == 2) {
                  y = -y - this.eventPoint[3];
               } else if (flip == 3) {
                  x = -x - this.eventPoint[2];
                  y = -y - this.eventPoint[3];
               }

               this.eventPoint[0] = x;
               this.eventPoint[1] = y;
               return this.eventPoint;
            }
         }
      }

      return null;
   }

   /**
    * Advances at most one frame per call, and only once the current frame's duration has passed,
    * so it is meant to be called every tick.
    */
   public final void update() {
      int frameOffset = this.data.sequenceRanges[this.sequence << 1] + this.frame << 2;
      // Frame duration is in tenths of a second scaled by speedDivisor: a duration of 2 with speedDivisor 1
      // waits more than 200 ms.
      if (System.currentTimeMillis() - this.lastTime > this.data.frameData[frameOffset + 1] * this.speedDivisor * 100) {
         this.lastTime = System.currentTimeMillis();
         // At the last frame a negative loopTarget keeps the sprite there. Otherwise frame is set
         // one below loopTarget so the setFrame below lands on it, e.g. loopTarget 0 gives -1 and
         // then frame 0.
         if (this.frame >= this.frameCount - 1) {
            if (this.loopTarget < 0) {
               return;
            }

            this.frame = this.loopTarget - 1;
            ++this.loops;
         }

         this.setFrame(this.frame + 1);
         int frameIndex = this.data.sequenceRanges[this.sequence << 1] + this.frame;
         short moveX = this.data.frameData[(frameIndex << 2) + 2];
         short moveY = this.data.frameData[(frameIndex << 2) + 3];
         // The frame's move is applied once per advance, negated on x for flip 1, on y for flip 2
         // and on both for flip 3, as drawing mirrors them.
         this.setPosition(this.getFlip() == 1 || this.getFlip() == 3 ? -moveX : moveX, this.getFlip() == 2 || this.getFlip() == 3 ? -moveY : moveY);
         // All marker results are cleared on each advance, so a flag holds only while the current
         // frame carries its marker. hitCounts gets a fresh array, which leaves any array read
         // earlier unchanged.
         this.hasHitTag = false;
         this.hasColor = false;
         this.hasShape = false;
         this.hasFill = false;
         this.hasOutline = false;
         this.hasOverlay = false;
         this.hasUnderlay = false;
         this.hasFlag = false;
         this.hasClip = false;
         this.hitTag = 0;
         this.colorR = 0;
         this.colorG = 0;
         this.fillX = 0;
         this.fillY = 0;
         this.outlineSize = 0;
         this.overlayFrame = 0;
         this.underlayFrame = 0;
         this.clipWidth = 0;
         this.clipHeight = 0;
         this.hitLevel = 0;
         this.effectIndex = 0;
         this.hitCounts = new int[this.maxHitSlots];

         int pos = this.data.elementRanges[this.blockIndex << 1];
         short end = this.data.elementRanges[(this.blockIndex << 1) + 1];
         // Markers must come first in the block, because scanning stops at the first element that
         // is not type 13.
         while (pos < end) {
            short id = this.data.elementData[pos++];
            pos++;
            pos++;
            byte type = (byte)this.data.elementData[pos++];
            if (type != 13) {
               break;
            }

            // marker value: kind in bits 16-23, first argument in bits 8-15, second in bits 0-7
            int marker = this.data.markerData[id * 5 + 4] & 16777215;
            int kind = marker >> 16;
            int high = (marker & 0xFFFF) >> 8;
            int low = marker & 255;
            switch(kind) {
            case 1:
               this.hasColor = true;
               this.colorR = high;
               this.colorG = low;
               break;
            case 2:
               this.hasHitTag = true;
               this.hitTag = high;
               break;
            case 3:
               this.hasShape = true;
               // Shape values below 9 set a fill offset and values above 10 an outline size; 9 and
               // 10 set only hasShape.
               if (high < 9) {
                  this.hasFill = true;
                  this.fillX = high;
                  this.fillY = low;
               } else if (high > 10) {
                  this.hasOutline = true;
                  this.outlineSize = high;
               }
               break;
            case 4:
               this.hasOverlay = true;
               this.overlayFrame = high;
               break;
            case 5:
               this.hasUnderlay = true;
               this.underlayFrame = high;
               break;
            case 6:
               this.hasFlag = true;
               break;
            case 7:
               this.hasClip = true;
               this.clipWidth = high;
               this.clipHeight = low;
               break;
            default:
               // Kinds 111 to 130 fill hitCounts: kind 123 gives hit level 2 and stores low in hitCounts[2].
               if (kind >= 111 && kind <= 130) {
                  // Kinds 111 to 120 give hit level 1 and kinds 121 to 130 give level 2, and (kind
                  // - 1) % 10 keeps the slot within 0 to 9.
                  this.hitLevel = (kind - 1) % 100 / 10;
                  this.effectIndex = high;
                  this.hitCounts[(kind - 1) % 10] = low;
               }
            }
         }

      }
   }

   /**
    * Stores the origin through setX and setY first, because the element painter reads it back with
    * getX and getY. Type-11 elements are skipped here, and the painter draws nothing for markers
    * (13) or event points (15).
    */
   public final void paint(Graphics graphics, int x, int y) {
      this.setX(x);
      this.setY(y);

      int pos = this.data.elementRanges[this.blockIndex << 1];
      short end = this.data.elementRanges[(this.blockIndex << 1) + 1];
      while (pos < end) {
         short id = this.data.elementData[pos++];
         short elementX = this.data.elementData[pos++];
         short elementY = this.data.elementData[pos++];
         byte type = (byte)this.data.elementData[pos++];
         if (type != 11) {
            this.paint(graphics, type, id, elementX, elementY);
         }
      }

   }

   /**
    * Element coordinates are relative to the sprite origin; under a flip each element is mirrored
    * about that origin before the origin is added.
    */
   private void paint(Graphics graphics, int type, int id, int x, int y) {
      if ((type & 1) == 0) {
         // even types draw an image module; the type bits hold the image index and the transform
         byte image = (byte)((type & 0x38) >> 3);
         // The transform joins bits 6-7 (as 0, 4, 8 or 12) with bits 1-2 (0 to 3); only values 0
         // to 7 are mapped, and higher ones leave drawTransform at 0.
         byte transform = (byte)(((type & 0xc0) >> 4) + ((type & 6) >> 1));
         int offset = id << 2;
         short moduleX = this.data.moduleRects[offset++];
         short moduleY = this.data.moduleRects[offset++];
         short moduleW = this.data.moduleRects[offset++];
         short moduleH = this.data.moduleRects[offset];
         byte flip = this.getFlip();
         int drawTransform = 0;
         switch(transform) {
         case 0:
            drawTransform = 0;
            break;
         case 1:
            drawTransform = 2;
            break;
         case 2:
            drawTransform = 1;
            break;
         case 3:
            drawTransform = 5;
            // Transforms 3, 5, 6 and 7 swap the drawn width and height, so the corner shifts by
            // half the difference to keep the module's centre: a 20 by 10 module moves x by 5 and
            // y by -5.
            x = x + moduleW / 2 - moduleH / 2;
            y = y + moduleH / 2 - moduleW / 2;
            break;
         case 4:
            drawTransform = 3;
            break;
         case 5:
            drawTransform = 6;
            x = x + moduleW / 2 - moduleH / 2;
            y = y + moduleH / 2 - moduleW / 2;
            break;
         case 6:
            drawTransform = 7;
            x = x + moduleW / 2 - moduleH / 2;
            y = y + moduleH / 2 - moduleW / 2;
            break;
         case 7:
            drawTransform = 4;
            x = x + moduleW / 2 - moduleH / 2;
            y = y + moduleH / 2 - moduleW / 2;
            break;
         default:
            break;
         }

         // The flip picks the combined transform and mirrors the position. For the transforms that
         // swap width and height, the drawn width is moduleH, so x mirrors with moduleH and y with
         // moduleW. For example, x 4 and width 16 under flip 1 give -20, spanning -20 to -4.
         switch(flip) {
         case 1:
            switch(transform) {
            case 0:
               drawTransform = 2;
               x = -x - moduleW;
               break;
            case 1:
               drawTransform = 0;
               x = -x - moduleW;
               break;
            case 2:
               drawTransform = 3;
               x = -x - moduleW;
               break;
            case 3:
               drawTransform = 4;
               x = -x - moduleH;
               break;
            case 4:
               drawTransform = 1;
               x = -x - moduleW;
               break;
            case 5:
               drawTransform = 7;
               x = -x - moduleH;
               break;
            case 6:
               drawTransform = 6;
               x = -x - moduleH;
               break;
            case 7:
               drawTransform = 5;
               x = -x - moduleH;
               break;
            default:
               break;
            }
            break;
         case 2:
            switch(transform) {
            case 0:
               drawTransform = 1;
               y = -y - moduleH;
               break;
            case 1:
               drawTransform = 3;
               y = -y - moduleH;
               break;
            case 2:
               drawTransform = 0;
               y = -y - moduleH;
               break;
            case 3:
               drawTransform = 7;
               y = -y - moduleW;
               break;
            case 4:
               drawTransform = 2;
               y = -y - moduleH;
               break;
            case 5:
               drawTransform = 4;
               y = -y - moduleW;
               break;
            case 6:
               drawTransform = 5;
               y = -y - moduleW;
               break;
            case 7:
               drawTransform = 6;
               y = -y - moduleW;
               break;
            default:
               break;
            }
            break;
         case 3:
            switch(transform) {
            case 0:
               drawTransform = 3;
               x = -x - moduleW;
               y = -y - moduleH;
               break;
            case 1:
               drawTransform = 1;
               x = -x - moduleW;
               y = -y - moduleH;
               break;
            case 2:
               drawTransform = 2;
               x = -x - moduleW;
               y = -y - moduleH;
               break;
            case 3:
               drawTransform = 6;
               x = -x - moduleH;
               y = -y - moduleW;
               break;
            case 4:
               drawTransform = 0;
               x = -x - moduleW;
               y = -y - moduleH;
               break;
            case 5:
               drawTransform = 5;
               x = -x - moduleH;
               y = -y - moduleW;
               break;
            case 6:
               drawTransform = 4;
               x = -x - moduleH;
               y = -y - moduleW;
               break;
            case 7:
               drawTransform = 7;
               x = -x - moduleH;
               y = -y - moduleW;
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         int drawX = x + this.getX();
         int drawY = y + this.getY();
         // With split images each module is its own image, indexed by id minus the image's first
         // module id in moduleOffsets. Otherwise the region is cut from one sheet at moduleX and
         // moduleY.
         if (this.data.splitImages) {
            DrawUtil.drawImageRegion(graphics, ((Image[][])this.data.images.elementAt(image))[id - this.data.moduleOffsets[image]][0], 0, 0, moduleW, moduleH, drawTransform, drawX, drawY);
         } else {
            DrawUtil.drawImageRegion(graphics, ((Image[])this.data.images.elementAt(image))[0], moduleX, moduleY, moduleW, moduleH, drawTransform, drawX, drawY);
         }
      } else if (type == 1 || type == 3) {
         // Arc elements use five entries per id: width, height, start angle, arc angle and colour;
         // type 3 fills and type 1 outlines.
         int offset = id * 5;
         int width = this.data.arcData[offset];
         int height = this.data.arcData[offset + 1];
         int startAngle = this.data.arcData[offset + 2];
         int arcAngle = this.data.arcData[offset + 3];
         int color = this.data.arcData[offset + 4];
         boolean fill = type == 3;
         byte flip;
         if ((flip = this.getFlip()) == 1) {
            x = -x - width;
         } else if (flip == 2) {
            y = -y - height;
         } else if (flip == 3) {
            x = -x - width;
            y = -y - height;
         }

         int drawX = x + this.getX();
         int drawY = y + this.getY();
         graphics.setColor(color);
         if (fill) {
            graphics.fillArc(drawX, drawY, width, height, startAngle, arcAngle);
         } else {
            graphics.drawArc(drawX, drawY, width, height, startAngle, arcAngle);
         }
      } else if (type == 5) {
         // Line elements use three entries per id: the end point and the colour. Both ends are
         // negated without a width term, since a line has no extent to shift.
         int offset = id * 3;
         int endX = this.data.lineData[offset];
         int endY = this.data.lineData[offset + 1];
         int color = this.data.lineData[offset + 2];
         byte flip;
         if ((flip = this.getFlip()) == 1) {
            x = -x;
            endX = -endX;
         } else if (flip == 2) {
            y = -y;
            endY = -endY;
         } else if (flip == 3) {
            x = -x;
            endX = -endX;
            y = -y;
            endY = -endY;
         }

         int startDrawX = x + this.getX();
         int endDrawX = endX + this.getX();
         int startDrawY = y + this.getY();
         int endDrawY = endY + this.getY();
         graphics.setColor(color);
         graphics.drawLine(startDrawX, startDrawY, endDrawX, endDrawY);
      } else {
         // Only types 7 (outline) and 9 (fill) are rectangles; any other odd type draws nothing.
         if (type != 9 && type != 7) {
            return;
         }

         int offset = id * 3;
         int width = this.data.rectData[offset];
         int height = this.data.rectData[offset + 1];
         int color = this.data.rectData[offset + 2];
         boolean fill = type == 9;
         byte flip;
         if ((flip = this.getFlip()) == 1) {
            x = -x - width;
         } else if (flip == 2) {
            y = -y - height;
         } else if (flip == 3) {
            x = -x - width;
            y = -y - height;
         }

         int drawX = x + this.getX();
         int drawY = y + this.getY();
         graphics.setColor(color);
         if (fill) {
            graphics.fillRect(drawX, drawY, width, height);
         } else {
            graphics.drawRect(drawX, drawY, width, height);
         }
      }
   }

   /**
    * 1 mirrors x, 2 mirrors y and 3 mirrors both in the drawing, movement and event code; any
    * other value leaves coordinates unmirrored.
    */
   protected abstract byte getFlip();

   protected abstract void setX(int x);

   protected abstract void setY(int y);

   protected abstract int getX();

   protected abstract int getY();

   /**
    * Receives the frame's move amounts from update, already negated for the current flip.
    */
   protected abstract void setPosition(int x, int y);
}
