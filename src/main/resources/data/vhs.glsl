uniform vec4 resolution;
uniform sampler2D tex;
uniform float time, distortion;

void main() {
    vec2 uv = gl_FragCoord.xy / resolution.xy;
    gl_FragColor = texture2D(tex, uv + vec2(distortion * 0.02 * sin(uv.y * 40.0 + time * 5.0) * sin(uv.y * 7.0 - time), 0.0));
}
