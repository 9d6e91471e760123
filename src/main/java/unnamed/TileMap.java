/*
 * Holds a byte grid of tiles read from a resource and moves Body objects through it with collision
 * on each step. It also paints the part of the grid in view. moveBody damps velocity, splits the
 * move into steps of at most a pixel and tests the tiles under the leading edges, recording
 * blocked sides in body.flags. paint turns the view rectangle into tile indices and calls
 * paintTile for each nonzero tile. Both moveBody and paint take columns modulo the map width.
 * wrapping only switches off the final clamp of the body to the map size.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TileMap {
    public byte tiles[][] = null;
    public int tileSize = 0;
    /**
     * Second header int. paint divides view coordinates by it.
     */
    public int scale = 1;
    public int offsetY = 0;
    public boolean wrapping = false;

    public TileMap(String fname) {

        loadFile(fname);
    }

    // Moves the body by its velocity in small steps, stopping on solid tiles (values 1..127).
    public final boolean moveBody(Body body) {
        // Returned as false on every path. Callers read the outcome from body.flags.
        boolean flag = false;
        if (body != null) {
            // Flag bits: 1 blocked moving left, 2 right, 4 up, 8 down.
            body.flags = 0;
            // body.gravity is added to vy every call, before damping.
            body.vy += body.gravity;

            // Damping moves vx toward 0 by accelX without crossing it. vx 30 with accelX 8 gives
            // 22, and vx 5 gives 0.
            if (body.vx > 0) {
                body.vx -= body.accelX;
                if (body.vx < 0) {
                    body.vx = 0;
                }
            } else if (body.vx < 0) {
                body.vx += body.accelX;
                if (body.vx > 0) {
                    body.vx = 0;
                }
            }

            if (body.vy > 0) {
                body.vy -= body.accelY;
                if (body.vy < 0) {
                    body.vy = 0;
                }
            } else if (body.vy < 0) {
                body.vy += body.accelY;
                if (body.vy > 0) {
                    body.vy = 0;
                }
            }


            // A body at rest after damping skips the collision steps and the clamp.
            if (body.vx != 0 || body.vy != 0) {
                int xOld = 0;
                int xNew = 0;
                int yOld = 0;
                int yNew = 0;
                int xVel = Fixed.fromFixed(body.vx);
                int yVel = Fixed.fromFixed(body.vy);
                int xChange = 0;
                int yChange = 0;
                int iterations = 0;
                xNew = body.x;
                yNew = body.y;
                xOld = body.x;
                yOld = body.y;
                // The faster axis sets the step count, |v| + 1, so no step is longer than a pixel:
                // a speed of 5 gives 6 steps and 20 gives 21 steps. The slower axis step is pushed
                // one Fixed unit away from 0 so truncation cannot zero it.
                if (Fixed.abs(xVel) > Fixed.abs(yVel)) {
                    iterations = Fixed.abs(xVel);

                    // If both speeds convert to 0, iterations stays 0 and the step loop does not
                    // run.
                    if (iterations == 0) {
                        xChange = yChange = 0;
                    } else {
                        iterations++;
                        yChange = Fixed.toFixed(yVel) / iterations;
                        if (yChange > 0) {
                            yChange++;
                        } else if (yChange < 0) {
                            yChange--;
                        }
                        xChange = Fixed.toFixed(xVel) / iterations;
                    }
                } else {
                    iterations = Fixed.abs(yVel);

                    if (iterations == 0) {
                        xChange = yChange = 0;
                    } else {
                        iterations++;
                        xChange = Fixed.toFixed(xVel) / iterations;
                        if (xChange > 0) {
                            xChange++;
                        } else if (xChange < 0) {
                            xChange--;
                        }
                        yChange = Fixed.toFixed(yVel) / iterations;
                    }
                }

                int top = body.y;
                int bottom = body.y + body.height;
                int left = body.x;
                int right = body.x + body.width;
                int leadX = 0;
                int leadY = 0;
                // The probe edge is the side facing the motion. Moving right tests x + width, the
                // first pixel past the body. Otherwise it tests x.
                if (xChange > 0) {
                    leadX = body.x + body.width;
                } else {
                    leadX = body.x;
                }

                if (yChange > 0) {
                    leadY = body.y + body.height;
                } else {
                    leadY = body.y;
                }

                for (int count = 1; count <= iterations; count++) {
                    // Offsets are recomputed from the step count instead of being accumulated, so
                    // rounding does not build up.
                    int xAdd = Fixed.fromFixed(xChange * count);
                    int yAdd = Fixed.fromFixed(yChange * count);
                    if (xChange != 0) {
                        xNew = body.x + xAdd;
                        int xc = leadX + xAdd;
                        int yc = top + yAdd;
                        int yLast = bottom - 1 + yAdd;
                        // Tests every row from the top pixel to the bottom pixel at this step's
                        // vertical offset. A row above the map is clamped to 0, not treated as a
                        // wall.
                        int column = xc / tileSize;
                        int row = yc / tileSize;
                        if (row < 0) {
                            row = 0;
                        }

                        for (; row <= yLast / tileSize; row++) {
                            try {
                                // Bytes are signed, so & 128 tests the sign bit, and negative tile
                                // values pass through.
                                if (tiles[row][column % tiles[0].length] != 0 && (tiles[row][column % tiles[0].length] & 128) == 0) {
                                    if (xChange > 0) {
                                        body.flags |= 2;
                                    }
                                    if (xChange < 0) {
                                        body.flags |= 1;
                                    }
                                    // With xChange at 0, the remaining steps leave x alone, and
                                    // xNew falls back to the last free position.
                                    xChange = 0;
                                    xNew = xOld;
                                    body.vx = 0;
                                    break;
                                }
                            } catch (Exception e) {
                                if (xChange > 0) {
                                    body.flags |= 2;
                                }
                                if (xChange < 0) {
                                    body.flags |= 1;
                                }
                                xChange = 0;
                                xNew = xOld;
                                body.vx = 0;
                                break;
                            }
                        }
                    }

                    if (yChange != 0) {
                        // Same test along the leading top or bottom edge, across the columns the
                        // body spans after this step's horizontal offset.
                        yNew = body.y + yAdd;
                        int yc = leadY + yAdd;
                        int xc = left + xAdd;
                        int xLast = right - 1 + xAdd;
                        int column = xc / tileSize;
                        int row = yc / tileSize;
                        if (column < 0) {
                            column = 0;
                        }

                        for (; column <= xLast / tileSize; column++) {
                            try {
                                if (tiles[row][column % tiles[0].length] != 0 && (tiles[row][column % tiles[0].length] & 128) == 0) {
                                    if (yChange > 0) {
                                        body.flags |= 8;
                                    }
                                    if (yChange < 0) {
                                        body.flags |= 4;
                                    }
                                    yChange = 0;
                                    yNew = yOld;
                                    body.vy = 0;
                                    break;
                                }
                            } catch (Exception e) {
                                if (yChange > 0) {
                                    body.flags |= 8;
                                }
                                if (yChange < 0) {
                                    body.flags |= 4;
                                }
                                yChange = 0;
                                yNew = yOld;
                                body.vy = 0;
                                break;
                            }
                        }
                    }

                    // Saving each free position means a hit undoes only the step that caused it.
                    xOld = xNew;
                    yOld = yNew;
                }

                body.x = xNew;
                body.y = yNew;

                // Only the right and bottom limits are clamped, to the map's pixel size. Negative
                // coordinates are not clamped here.
                if (!wrapping) {
                    if (body.x > getPixelWidth()) {
                        body.x = getPixelWidth();
                    }

                    if (body.y > getPixelHeight()) {
                        body.y = getPixelHeight();
                        return flag;
                    }
                }
                return flag;
            }
        }
        return flag;
    }

    /**
     * Reads four little-endian 32-bit ints (tileSize, scale, columns, rows), then columns*rows
     * tile bytes row by row.
     */
    public final void loadFile(String fname) {
        if (tiles != null) {
            tiles = null;
        }

        try {
            byte numArray[] = new byte[4];
            byte numArray2[] = new byte[1];
            int hexVal = 0;
            int columns = 0;
            int rows = 0;
            // Relative names resolve against that class's package, so map names start with '/'.
            Class class1 = Class.forName("java.io.DataInputStream");
            InputStream inputstream = null;

            if (class1 != null) {
                inputstream = class1.getResourceAsStream(fname);
            }

            if (inputstream != null) {
                // A read shorter than 4 bytes skips the field, so tileSize and scale keep their
                // earlier values. The top byte is not masked and its sign carries into the int,
                // while the lower three are masked with 0xff. Bytes 0x10, 0, 0, 0 give 16.
                if (inputstream.read(numArray) == 4) {
                    hexVal = numArray[3];
                    hexVal <<= 8;
                    hexVal |= numArray[2] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[1] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[0] & 0xff;
                    tileSize = hexVal;
                }

                if (inputstream.read(numArray) == 4) {
                    hexVal = numArray[3];
                    hexVal <<= 8;
                    hexVal |= numArray[2] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[1] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[0] & 0xff;
                    scale = hexVal;
                }

                // The break makes this run at most once. A missing field leaves columns or rows at
                // 0.
                for (hexVal = 0; inputstream.read(numArray) == 4;) {
                    hexVal = numArray[3];
                    hexVal <<= 8;
                    hexVal |= numArray[2] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[1] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[0] & 0xff;
                    columns = hexVal;
                    break;
                }

                for (hexVal = 0; inputstream.read(numArray) == 4;) {
                    hexVal = numArray[3];
                    hexVal <<= 8;
                    hexVal |= numArray[2] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[1] & 0xff;
                    hexVal <<= 8;
                    hexVal |= numArray[0] & 0xff;
                    rows = hexVal;
                    break;
                }

                // New byte arrays start at 0, so tiles the file does not supply stay empty.
                tiles = new byte[rows][columns];

                if (tiles != null) {
                    for (hexVal = 0; hexVal < rows; hexVal++) {
                        // After the end of the data, every remaining row stops at its first read.
                        for (int column = 0; column < columns && inputstream.read(numArray2) == 1; column++) {
                            tiles[hexVal][column] = numArray2[0];
                        }
                    }
                }

                inputstream.close();
            }
        } catch (Exception e) {
        }
    }

    public final int getPixelWidth() {
        int width = 0;

        // Width comes from the first row, and a null grid gives 0.
        if (tiles != null && tiles[0] != null) {
            width = tiles[0].length * tileSize;
        }

        return width;
    }

    public final int getPixelHeight() {
        int height = 0;

        if (tiles != null) {
            height = tiles.length * tileSize;
        }

        return height;
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        int yy = 0;
        int xStart = 0;
        int yStart = 0;
        int xEnd = 0;
        int yEnd = 0;
        int xOff = 0;
        // offsetY is removed and both axes are divided by scale, so x 100 at scale 2 gives 50.
        // width and height are not divided.
        x /= scale;
        y = (y - offsetY) / scale;
        xStart = x;
        yStart = y;
        // The extra 1 covers a partly visible tile at the far edge. Only yEnd is limited to the
        // row count, because columns repeat past the right edge.
        xEnd = (x + width) / tileSize + 1;
        yEnd = (y + height) / tileSize + 1;
        yEnd = yEnd >= tiles.length ? tiles.length : yEnd;

        // yy and xOff are the top and left of the current tile, rounded down to tileSize. With
        // tileSize 16 and xStart 40, the first tile is drawn at 32 - 40 = -8.
        yy = yStart - yStart % tileSize;
        for (int yCount = yStart / tileSize; yCount < yEnd; yCount++) {
            xOff = xStart - xStart % tileSize;

            for (int xCount = xStart / tileSize; xCount < xEnd; xCount++) {
                // Negative indices are skipped because % would keep them negative.
                if (xCount >= 0 && yCount >= 0) {
                    if (tiles[yCount][xCount % tiles[0].length] != 0) {
                        paintTile(g, tiles[yCount][xCount % tiles[0].length], xOff - xStart, yy - yStart, yCount, xCount % tiles[0].length);
                    }
                }

                xOff += tileSize;
            }
            yy += tileSize;
        }
    }

    /**
     * Receives the tile value, its screen offset, then row and column. This version draws nothing.
     */
    public void paintTile(Graphics g, byte type, int xOff, int yOff, int y, int x) {
    }
}
