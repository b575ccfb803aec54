attribute vec2 in_pos;
attribute vec2 in_tex_coords;
uniform mat4 mvp;
varying vec2 v_tex_coords;

void main() {
    v_tex_coords = in_tex_coords;
    gl_Position = mvp * vec4(in_pos, 0.0, 1.0);
}
