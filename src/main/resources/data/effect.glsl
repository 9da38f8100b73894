uniform vec4 resolution;
uniform float time, moebius, moebiusFact, moebiusMul, panColors, panThreshold;
uniform sampler2D blueSampler;

void main() {
    vec2 p = (2.0 * gl_FragCoord.xy - resolution.xy) / resolution.y;
    // Moebius transform (z + fact) / (mul z + 1), blended in by moebius.
    vec2 n = p + vec2(moebiusFact, 0.0), d = vec2(1.0, 0.0) + moebiusMul * p;
    p = mix(p, vec2(dot(n, d), n.y * d.x - n.x * d.y) / dot(d, d), moebius);
    vec2 c = (fract(p * 3.0 + vec2(time * 0.5, sin(time) * 0.3)) - 0.5) / 0.4;
    vec3 col = step(dot(c, c), 1.0) * max(dot(vec3(c, sqrt(abs(1.0 - dot(c, c)))), vec3(0.4, 0.5, 0.77)), 0.0) * vec3(0.3, 0.6, 1.0);
    col += (texture2D(blueSampler, fract(gl_FragCoord.xy / 64.0)).r - 0.5) / 32.0;
    float lum = dot(col, vec3(0.3, 0.6, 0.1));
    vec3 pan = lum < panThreshold ? vec3(1.0, 0.1, 0.5) : lum < 2.0 * panThreshold ? vec3(1.0, 0.8, 0.0) : vec3(0.1, 0.7, 1.0);
    gl_FragColor = vec4(mix(col, pan, panColors), 1.0);
}
