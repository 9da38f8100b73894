uniform vec4 resolution;
uniform float time, smoothness, negative, zoom, showlogo, showcredits, showtitle, textxor;
uniform int circleCount;
uniform sampler2D logo, title, greets;

float rings(vec2 p, vec2 centre) {
    float w = abs(fract(length(p - centre) * float(circleCount)) - 0.5) * 2.0;
    return smoothstep(0.5 - smoothness - 0.001, 0.5 + smoothness, w);
}

vec3 lay(vec3 col, sampler2D image, float show, vec2 uv) {
    vec4 t = texture2D(image, uv);
    return mix(mix(col, t.rgb, t.a * show), abs(col - t.a * show), textxor);
}

void main() {
    vec2 p = (2.0 * gl_FragCoord.xy - resolution.xy) / resolution.y / exp2(zoom);
    float a = rings(p, vec2(sin(time), cos(time * 0.7)) * 0.5);
    float b = rings(p, vec2(cos(time * 0.8), sin(time * 1.3)) * 0.5);
    vec3 col = vec3(abs(abs(a - b) - negative));
    vec2 uv = vec2(gl_FragCoord.x / resolution.x, 1.0 - gl_FragCoord.y / resolution.y);
    gl_FragColor = vec4(lay(lay(lay(col, logo, showlogo, uv), title, showtitle, uv), greets, showcredits, uv), 1.0);
}
